/*
 * Builds a classic conditional-format rule that marks rows whose date in this column is after or
 * before today. The constructor stores the column data, builds the formula from the top-left
 * content cell, and keeps the condition, flag and count. applyResponse writes these out with the
 * first table range as the rule's range.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.List;

import net.sf.json.JSONObject;

public class RowDateResponse extends ZiaConversionResponse {

	private String formula;
	private final String dateCount;
	private final String conditionType;
	private final Boolean isAfterDate;
	private final int condition;
	private final List<ZiaRange> tableRange;

	public RowDateResponse(String columnName, int columnIndex, String conditionType, int condition,
			ZiaRange contentRange, List<ZiaRange> tableContentRange, boolean isAfterDate, String dateCount,
			ZiaRange columnRange) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		// createFormula runs before the remaining fields are assigned; it reads only the content
		// range, which is already set one line above.
		createFormula(isAfterDate);
		setColumnRange(columnRange);
		this.conditionType = conditionType;
		this.condition = condition;
		this.dateCount = dateCount;
		this.isAfterDate = isAfterDate;
		this.tableRange = tableContentRange;
	}

	private void createFormula(boolean isAfterDate) {
		ZiaRange contentRange = getContentRange();
		String startCell = contentRange.getTopLeft();

		// For start cell C3 this yields "$C3 > TODAY()" when true and "$C3 < TODAY()" otherwise;
		// today's date itself matches neither.
		if (isAfterDate) {
			String afterDateFormula = "$%s > TODAY()";
			formula = String.format(afterDateFormula, startCell);
		} else { // before date

			String beforeDateFormula = "$%s < TODAY()";
			formula = String.format(beforeDateFormula, startCell);
		}
	}

	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		response.put("type", ZiaConstants.ConversionMainType.classicCf.toString());
		response.put("subType", ZiaConstants.ConversionSubType.rowDate.toString());
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		// Only the first table range is used; an empty tableRange list throws here.
		response.put("contentRange", tableRange.get(0).toString());
		response.put("columnRange", getColumnRange().toString());
		response.put("cr_ty", conditionType);
		response.put("cond", condition);
		response.put("formula", formula);
		response.put("isAfterDate", isAfterDate);
		response.put("afterDateCount", dateCount);
		return response;

	}

}
