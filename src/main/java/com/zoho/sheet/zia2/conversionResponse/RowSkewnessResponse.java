/*
 * Builds a classic conditional-format rule marking rows among the top or bottom N values of a
 * skewed column. The constructor stores the condition, flags and limit, then calls createFormula.
 * That method compares the top-left content cell with LARGE or SMALL over the column's rows and,
 * for mixed data, wraps the comparison in a numeric-type check. applyResponse writes the result
 * with the first table range.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.List;

import net.sf.json.JSONObject;

public class RowSkewnessResponse extends ZiaConversionResponse {

	private final int condition;
	private final String conditionType;
	private String formula = "$%s %s %s";
	/**
	 * Used only when isMixed is true, in which case it replaces formula.
	 */
	private String improperFormula = "AND ( %s;TYPE($%s) = 1)";
	private final List<ZiaRange> tableRange;
	private final boolean isTop;
	private final int valueLimit;

	public RowSkewnessResponse(String columnName, int columnIndex, ZiaRange contentRange,
			List<ZiaRange> tableContentRange, String conditionType, int condition, boolean isTop, ZiaRange columnRange,
			Boolean isMixed, int valueLimit) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
		this.conditionType = conditionType;
		this.condition = condition;
		this.tableRange = tableContentRange;
		this.isTop = isTop;
		this.valueLimit = valueLimit;
		createFormula(isTop, isMixed);
	}

	private void createFormula(boolean isTop, Boolean isMixed) {
		ZiaRange contentRange = getContentRange();
		String startCell = contentRange.getTopLeft();

		int splitIndex = ConversionUtils.getColumnRangeSplitIndex(startCell);
		String topF = (isTop) ? " LARGE($%s$%S:$%s$%s;%s)" : " SMALL($%s$%S:$%s$%s;%s)";
		String colAlphabet = startCell.substring(0, splitIndex);

		int startRowIndex = contentRange.getStartRowIndex() + 1;
		int endRowIndex = contentRange.getEndRowIndex() + 1;

		topF = String.format(topF, colAlphabet, startRowIndex, colAlphabet, endRowIndex, valueLimit);
		String operation = (isTop) ? ">=" : "<=";

		// With start cell B2, row indexes 1 to 9, isTop true and valueLimit 3, this gives "$B2 >=
		// LARGE($B$2:$B$10;3)".
		formula = String.format(formula, startCell, operation, topF);

		// A null isMixed throws on unboxing. Mixed data becomes "AND ( $B2 >=
		// LARGE($B$2:$B$10;3);TYPE($B2) = 1)", so only numeric cells match.
		if (isMixed) {
			improperFormula = String.format(improperFormula, formula, startCell);
			formula = improperFormula;
		}
	}

	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		response.put("type", ZiaConstants.ConversionMainType.classicCf.toString());
		response.put("subType", ZiaConstants.ConversionSubType.rowSkew.toString());
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		// Only the first table range is used; an empty tableRange list throws here.
		response.put("contentRange", tableRange.get(0).toString());
		response.put("columnRange", getColumnRange().toString());
		response.put("cr_ty", conditionType);
		response.put("cond", condition);
		response.put("formula", formula);
		response.put("isTop", isTop);
		response.put("valueLimit", valueLimit);
		return response;

	}

}
