/*
 * Builds a classic conditional-format rule for one column, optionally with spreadsheet formulas
 * derived from the top-left cell of the content range. The constructor stores the condition fields
 * and then, depending on its flags and the sub type, appends formulas to one shared list.
 * applyResponse later reads that list to choose between a formula rule and the plain condition
 * type and value. The builders append independently, so improper data combined with a special sub
 * type yields formulas from both.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ZiaUtilities;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class ConditionalFormatResponse extends ZiaConversionResponse {
	
	int condition;
	String conditionType;
	String conditionValue;
	/**
	 * Filled only in the constructor; when it stays empty, the rule is sent as conditionType and
	 * condition.
	 */
	List<String> formula= new ArrayList<String>();
	String subType;
	/**
	 * Read only for the cfSpecial sub type, where it replaces the content range in the output.
	 */
	List<ZiaRange> tableRange;
	
	public ConditionalFormatResponse(String columnName, int columnIndex,  ZiaRange contentRange, List<ZiaRange> tableContentRange,
			String conditionType, int condition, String conditionValue, String subtype,
			boolean improperData, ZiaRange columnRange) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
		this.conditionType = conditionType;
		this.condition = condition;
		this.conditionValue = conditionValue;
		this.subType = subtype;
		this.tableRange = tableContentRange;
		if(improperData) {
			createNumFormula();
		}
		// A null subtype throws here, after the number formula may already have been added.
		if(subtype.equals(ZiaConstants.ConversionSubType.cfSpecial.toString())) {
			createCfFormula();
		}
		if(subtype.equals(ZiaConstants.ConversionSubType.cfNumSpecial.toString())) {
			createNumericalSpecial();
		}
	}
	
	
	/**
	 * Splits the column into non-negative and negative cells: for top-left B2 the list gains "$B2
	 * >= 0" and then "$B2 < 0".
	 */
	private void createNumericalSpecial() {
		ZiaRange contentRange = getContentRange();
		String startCell = contentRange.getTopLeft();
		
		StringBuilder formulaTemplate = new StringBuilder();
		formulaTemplate.append("$").append(startCell).append(" %s 0");
		formula.add(String.format(formulaTemplate.toString(), ">="));
		formula.add(String.format(formulaTemplate.toString(), "<"));
	}

	private void createCfFormula() {
		ZiaRange contentRange = getContentRange();
        String startCell = contentRange.getTopLeft();
        
        StringBuilder formulaTemplate = new StringBuilder();
        formulaTemplate.append("$").append(startCell).append(" = \"%s\"");
        
        // "&%" has no regex metacharacters, so it splits literally, giving one equality formula
        // per name, a quote in a name doubled. "A&%B" gives two formulas. A null conditionValue
        // throws.
        String[] catNames = conditionValue.split("&%");
        for(String name: catNames) {
        	formula.add(String.format(formulaTemplate.toString(), name.replace("\"", "\"\"")));
        }
	}
	
	
	/**
	 * Appends one AND formula that applies the comparison with conditionValue only to numeric
	 * cells.
	 */
	private void createNumFormula() {
		
		ZiaRange contentRange = getContentRange();
		String startCell = contentRange.getTopLeft();
		
		String formulaTemplate = "AND (%s)";
		String formulaCondition = "";
		// Only condition 3 means greater-than-or-equal. Every other value means less-than-or-equal.
		String operator = (condition == ZiaConstants.CF_CONDITION.GREATER_THAN_EQUAL)? ">=":"<=";
		String numCheckFormula = ";TYPE(" + "$" + startCell + ")=1";
		// TYPE(...)=1 keeps the rule to numeric cells. For B2, condition 3 and value 10, this
		// gives "AND ($B2>=10;TYPE($B2)=1)".
		String rangeFormula = "$" + startCell + operator + conditionValue;
		formulaCondition = rangeFormula + numCheckFormula;
		formula.add(String.format(formulaTemplate, formulaCondition));
	}



	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		response.put("type",ZiaConstants.ConversionMainType.classicCf.toString());
		response.put("columnName", getColumnName());
		response.put("subType", subType);
		response.put("columnIndex", getColumnIndex());
		// For cfSpecial the output range joins all table ranges through ZiaUtilities, so the
		// category rule covers the table rather than only the column's content.
		if (subType.equals(ZiaConstants.ConversionSubType.cfSpecial.toString())) {
			response.put("contentRange",ZiaUtilities.toRangeString(tableRange));
        } else {
        	response.put("contentRange",getContentRange().toString());
        }
		response.put("columnRange", getColumnRange().toString());
		// Any formula turns the rule into a formula rule, replacing the conditionType and
		// condition given to the constructor, which are then left out of the output.
		if (!formula.isEmpty()) {
			response.put("cr_ty", ZiaConstants.CF_CONDITION_TYPE.FORMULA);
			response.put("cond", ZiaConstants.CF_CONDITION.FORMULA);
        }
        else{
        	response.put("cr_ty", conditionType);
			response.put("cond", condition);
        }
		if (!formula.isEmpty()) {
			response.put("formula", formula);
        }
		// cval is sent in both cases, even when formulas already carry the value.
		response.put("cval", conditionValue);
        return response;
			
	}

}
