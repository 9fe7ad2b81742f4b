/*
 * Carries one column's ranges plus an icon name and produces an icon-set JSON object from them.
 * The constructor stores everything and applyResponse writes it out.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaRange;

import net.sf.json.JSONObject;

public class IconSetResponse extends ZiaConversionResponse {

	String iconName;
	String subType;
	
	public IconSetResponse(String columnName, int columnIndex, ZiaRange contentRange, String iconName, String subType, ZiaRange columnRange) {
		setColumnName(columnName);
		setColumnIndex(columnIndex);
		setContentRange(contentRange);
		setColumnRange(columnRange);
		this.iconName = iconName;
		this.subType = subType;
	}

	@Override
	public  JSONObject applyResponse() { 
        JSONObject response = new JSONObject();
		// type and subType both carry the iconSet main type.
		response.put("type",ZiaConstants.ConversionMainType.iconSet.toString());
		response.put("subType", ZiaConstants.ConversionMainType.iconSet.toString());
		response.put("columnName", getColumnName());
		response.put("columnIndex", getColumnIndex());
		response.put("contentRange",getContentRange().toString());
		response.put("columnRange",getColumnRange().toString());
		// iconName is the only value beyond the shared column data that reaches the output.
		response.put("iconName", iconName);
		return response;
	}

}
