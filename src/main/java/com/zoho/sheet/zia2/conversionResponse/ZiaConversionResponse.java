/*
 * Holds the column name, index and two ranges that every conversion suggestion shares. Subclasses
 * fill these through the setters and build their client JSON in applyResponse. No constructor sets
 * them, so unset ranges stay null and the index stays 0.
 */
package com.zoho.sheet.zia2.conversionResponse;

import com.zoho.sheet.zia2.utils.ZiaRange;

import net.sf.json.JSONObject;

/**
 * Base of every conversion suggestion: the column it is for and its ranges. applyResponse gives
 * the suggestion as the JSON the client reads.
 */
public abstract class ZiaConversionResponse {

	private String columnName;
	private int columnIndex;
	private ZiaRange contentRange;
	private ZiaRange columnRange;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public ZiaRange getContentRange() {
		return contentRange;
	}

	public void setContentRange(ZiaRange contentRange) {
		this.contentRange = contentRange;
	}

	public ZiaRange getColumnRange() {
		return columnRange;
	}

	public void setColumnRange(ZiaRange columnRange) {
		this.columnRange = columnRange;
	}

	public abstract JSONObject applyResponse();
}
