/*
 * Builds a classic conditional-format rule that highlights rows whose value in this column equals
 * any one of a list of repeated values. The constructor turns the values into one OR formula over
 * the top-left content cell, then stores the condition fields. applyResponse sends that formula
 * with the first table range as the rule's range.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.List;

import net.sf.json.JSONObject;

public class RowIDResponse extends ZiaConversionResponse{

	/**
	 * Holds the template until createFormula runs, then the finished OR formula.
	 */
	private String formula = "OR ( %s)";
	private final String conditionType;
	private final int condition;
	private final List<ZiaRange> tableRange;
	
	public RowIDResponse(String columnName, int columnIndex, ZiaRange contentRange,  List<ZiaRange> tableContentRange, List<String> repeatedValues, String conditionType,
			int condition, ZiaRange columnRange) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
		// Only the content range, set above, is needed here, so this call may come before the
		// other assignments; a null repeatedValues list throws.
		createFormula(repeatedValues);
		this.conditionType = conditionType;
		this.condition = condition;
		this.tableRange = tableContentRange;
	}
	
	private void createFormula(List<String> repeatedValues){
		ZiaRange contentRange = getContentRange();
        String startCell = contentRange.getTopLeft();
        
        StringBuilder formulaCondition = new StringBuilder();
        String rangeFormula = "$" + startCell + " =\"%s\"; ";
        
        for(String value : repeatedValues) {
        	 formulaCondition.append(String.format(rangeFormula, value.replace("\"", "\"\"")));
        }
        // The template is overwritten with the result. Values a and b at B2 give "OR ( $B2 ="a";
        // $B2 ="b"; )", a quote in a value doubled. An empty list gives "OR ( )".
        formula = String.format(formula, formulaCondition);
	}

	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		response.put("type", ZiaConstants.ConversionMainType.classicCf.toString());
		response.put("subType", ZiaConstants.ConversionSubType.rowId.toString());
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		// Only the first table range is used; an empty tableRange list throws here.
		response.put("contentRange", tableRange.get(0).toString());
		response.put("columnRange", getColumnRange().toString());
		response.put("formula", formula);
		response.put("cr_ty", conditionType);
		response.put("cond", condition);
		return response;

	}

}
