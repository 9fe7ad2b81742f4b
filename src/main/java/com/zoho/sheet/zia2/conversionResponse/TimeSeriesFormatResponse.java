/*
 * Builds a classic conditional-format rule that compares each value in the column with the value
 * in the next row, as greater, less and equal formulas. The constructor gets the three bare
 * comparisons from createTimeSeriesFormula, optionally wraps each one in a blank or numeric check
 * on the top-left content cell, and stores them in order. applyResponse sends the list with a
 * fixed cval of "0", and dateCol is only passed through to the output.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class TimeSeriesFormatResponse extends ZiaConversionResponse {

	String dateCol;
	int condition;
	String conditionType;
	String conditionValue;
	List<String> formula = new ArrayList<String>();

	public TimeSeriesFormatResponse(String columnName, String dateCol, int columnIndex, ZiaRange contentRange,
			String conditionType, int condition, boolean improperData, boolean missingData, ZiaRange columnRange) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
		this.conditionType = conditionType;
		this.condition = condition;
		this.dateCol = dateCol;
		List<String> timeSeriesFormula = createTimeSeriesFormula();

		// Here secondRange is the top-left cell, unlike the local of the same name in
		// createTimeSeriesFormula.
		String secondRange = contentRange.getTopLeft();

		String missingFormulaTemplate = "=AND(%s;ISBLANK($%s)=FALSE)";
		String improperFormulaTemplate = "=AND(%s;TYPE($%S)=1)";

		// missingData takes precedence, so with both flags set only the ISBLANK wrapper is
		// applied; with neither, the bare comparison is kept. The %S in the improper template
		// upper-cases the cell.
		for (String f : timeSeriesFormula) {
			if (missingData) {
				f = String.format(missingFormulaTemplate, f, secondRange);
			} else if (improperData) {
				f = String.format(improperFormulaTemplate, f, secondRange);
			}
			formula.add(f);
		}
	}

	private List<String> createTimeSeriesFormula() {
		List<String> formulas = new ArrayList<String>();
		ZiaRange contentRange = getContentRange();
		String startCell = contentRange.getTopLeft();

		int splitIndex = ConversionUtils.getColumnRangeSplitIndex(startCell);
		String colAlphabet = startCell.substring(0, splitIndex);

		// The row index is used without adding one, and the next row is that index plus one:
		// column C with index 4 gives "C4>C5", "C4<C5" and "C4=C5", in that order.
		int startRowIndex = getContentRange().getStartRowIndex();

		String firstRange = colAlphabet + startRowIndex;
		startRowIndex++;
		String secondRange = colAlphabet + startRowIndex;

		String formulaTemplate = firstRange + "%s" + secondRange;

		formulas.add(String.format(formulaTemplate, ">"));// 0
		formulas.add(String.format(formulaTemplate, "<"));// 1
		formulas.add(String.format(formulaTemplate, "="));// 2

		return formulas;
	}

	@Override
	public JSONObject applyResponse() {

		JSONObject response = new JSONObject();
		response.put("type", ZiaConstants.ConversionMainType.classicCf.toString());
		response.put("subType", ZiaConstants.ConversionSubType.timeSeries.toString());
		response.put("columnName", getColumnName());
		response.put("dateCol", dateCol);
		response.put("columnIndex", getColumnIndex());
		response.put("contentRange", getContentRange().toString());
		response.put("columnRange", getColumnRange().toString());
		response.put("cr_ty", conditionType);
		response.put("cond", condition);
		response.put("cval", "0");
		if (!formula.isEmpty()) {
			response.put("formula", formula);
		}
		return response;

	}

}
