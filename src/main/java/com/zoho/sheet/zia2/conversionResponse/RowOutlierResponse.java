/*
 * Builds a classic conditional-format rule marking rows whose value in this column lies beyond an
 * outlier threshold. The constructor stores the threshold and flags, then createFormula fills the
 * formula template from the top-left content cell. applyResponse writes that formula with the
 * first table range.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.List;

import net.sf.json.JSONObject;

public class RowOutlierResponse extends ZiaConversionResponse{
	
	private final int condition;
	private final String conditionType;
	/**
	 * Inserted into the formula text unchanged, so it must already be a valid formula operand.
	 */
	private final String value;
	private String formula = "$%s %s %s";
	private final boolean isBottom;
	private final List<ZiaRange> tableRange;

	public RowOutlierResponse(String columnName, int columnIndex,  ZiaRange contentRange,  List<ZiaRange> tableContentRange, String conditionType, int condition, String value,
			boolean isBottom, ZiaRange columnRange) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
		this.conditionType = conditionType;
		this.condition = condition;
		this.value = value;
		this.isBottom = isBottom;
		this.tableRange = tableContentRange;
		createFormula(isBottom);
	}

	private void createFormula(boolean isBottom) {
		ZiaRange contentRange = getContentRange();
        String startCell = contentRange.getTopLeft();
        
        // Bottom outliers use <= and top ones >=; start cell B2, value 100 and isBottom true give
        // "$B2 <= 100".
        String operation = (isBottom)? "<=" : ">=";
        formula = String.format(formula, startCell, operation, value);
	}

	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		response.put("type",ZiaConstants.ConversionMainType.classicCf.toString());
		response.put("subType", ZiaConstants.ConversionSubType.rowOutlier.toString());
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		response.put("columnRange",getColumnRange().toString());
		// Only the first table range is used; an empty tableRange list throws here.
		response.put("contentRange",tableRange.get(0).toString());
		response.put("cr_ty", conditionType);
		response.put("cond", condition);
		response.put("formula", formula);
		response.put("isBottom", isBottom);
		return response;
	}

}
