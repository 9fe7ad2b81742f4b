/*
 * Serialises one column's name, index and ranges, stored by the constructor through the inherited
 * setters, into a data-bar JSON object whose type and subType are both the dataBar main type.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import net.sf.json.JSONObject;

public class DataBarResponse extends ZiaConversionResponse {
	public DataBarResponse(String columnName, int columnIndex, ZiaRange contentRange, ZiaRange columnRange) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
	}

	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		response.put("type", ZiaConstants.ConversionMainType.dataBar.toString());
		response.put("subType", ZiaConstants.ConversionMainType.dataBar.toString());
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		// Both ranges are written with toString, so a null range set in the constructor fails only
		// here.
		response.put("columnRange", getColumnRange().toString());
		response.put("contentRange", getContentRange().toString());
		return response;
	}
}
