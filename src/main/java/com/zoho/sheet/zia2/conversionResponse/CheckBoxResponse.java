/*
 * Packages one column's name, index, content range and column range into a JSON object tagged with
 * the checkbox conversion type. The constructor stores these through the inherited setters and
 * applyResponse reads them back.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import net.sf.json.JSONObject;

public class CheckBoxResponse extends ZiaConversionResponse {

	public CheckBoxResponse(String columnName, int columnIndex, ZiaRange contentRange, ZiaRange columnRange) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
	}

	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		response.put("contentRange", getContentRange().toString());
		response.put("columnRange", getColumnRange().toString());
		response.put("type", ZiaConstants.ConversionMainType.checkbox.toString());
		return response;
	}
}
