/*
 * Builds a top-or-bottom-N conditional-format rule for one column. The constructor stores the
 * condition and the limit, then createFormula replaces the template in formula with a comparison
 * of the top-left cell against LARGE or SMALL over the column's content rows. applyResponse emits
 * that formula together with the flags that produced it. valueLimit must be assigned before
 * createFormula runs, because the format reads the field.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import net.sf.json.JSONObject;

public class MiscResponse extends ZiaConversionResponse {

	int condition;
	String conditionType;
	String formula = "%s %s %s";
	int valueLimit;
	boolean isTop;
	
	public MiscResponse(String columnName, int columnIndex, ZiaRange contentRange, String conditionType, int condition,
			boolean isTop, ZiaRange columnRange, int valueLimit) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
		this.conditionType = conditionType;
		this.condition = condition;
		this.isTop = isTop;
		this.valueLimit = valueLimit;
		createFormula(isTop);
	}

	/**
	 * Trace: start cell B2, row indexes 1 to 9, isTop true and valueLimit 3 give "B2 >=
	 * LARGE($B$2:$B$10;3)". The doubled space comes from the leading space in the LARGE template.
	 */
	private void createFormula(boolean isTop) {
		ZiaRange contentRange = getContentRange();
        String startCell = contentRange.getTopLeft();
        
        int splitIndex = ConversionUtils.getColumnRangeSplitIndex(startCell);
        String topF = (isTop)? " LARGE($%s$%S:$%s$%s;%s)" : " SMALL($%s$%S:$%s$%s;%s)";
        String colAlphabet = startCell.substring(0, splitIndex);
        
        // The row indexes are shifted by one to form the absolute row numbers written into the
        // range.
        int startRowIndex = contentRange.getStartRowIndex() + 1;
        int endRowIndex = contentRange.getEndRowIndex() + 1;
        
        topF = String.format(topF, colAlphabet, startRowIndex, colAlphabet, endRowIndex, valueLimit);
        String operation = (isTop)? ">=" : "<=";
        
        formula = String.format(formula, startCell, operation, topF);
	}

	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		response.put("type",ZiaConstants.ConversionMainType.classicCf.toString());
		response.put("subType", ZiaConstants.ConversionSubType.misc.toString());
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		response.put("contentRange",getContentRange().toString());
		response.put("columnRange",getColumnRange().toString());
		response.put("cr_ty", conditionType);
		response.put("cond", condition);
		response.put("formula", formula);
		response.put("isTop", isTop);
		response.put("valueLimit", valueLimit);
		return response;
	}

}
