/*
 * Turns one column's name, index, ranges and set of distinct values into a picklist JSON object.
 * The constructor copies the set into a list, which applyResponse sends as valueList.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

public class PicklistResponse extends ZiaConversionResponse {
	List<String> uniqueValueList = new ArrayList<String>();
	public PicklistResponse(String columnName, int columnIndex, ZiaRange contentRange, ZiaRange columnRange, Set<String> absoluteUniqueValues) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
		// The list follows the set's iteration order and holds no duplicates; a null set throws
		// here.
		uniqueValueList.addAll(absoluteUniqueValues);
	}

	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		response.put("contentRange", getContentRange().toString());
		response.put("columnRange", getColumnRange().toString());
		response.put("type", ZiaConstants.ConversionMainType.picklist.toString());
		response.put("valueList", uniqueValueList);
		return response;
	}

}
