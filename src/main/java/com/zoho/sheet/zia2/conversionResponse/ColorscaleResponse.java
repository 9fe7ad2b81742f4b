/*
 * Holds one column's name, index and ranges and turns them into a color-scale JSON object. The
 * constructor stores the values through the inherited setters and applyResponse reads them back.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import net.sf.json.JSONObject;

public class ColorscaleResponse extends ZiaConversionResponse {
	public ColorscaleResponse(String columnName, int columnIndex, ZiaRange contentRange, ZiaRange columnRange) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
	}

	@Override
	public JSONObject applyResponse() {
		JSONObject response = new JSONObject();
		// type and subType both carry the colorScale main type; no separate sub type constant is
		// used.
		response.put("type", ZiaConstants.ConversionMainType.colorScale.toString());
		response.put("subType", ZiaConstants.ConversionMainType.colorScale.toString());
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		response.put("columnRange", getColumnRange().toString());
		response.put("contentRange", getContentRange().toString());
		return response;
	}

}
