/*
 * Holds one cell's type along with its display text and raw text. Based on the type, it turns the
 * raw text into a typed value or a printable string.
 */
package com.zoho.sheet.zia2.utils;

import java.util.Date;

public class ZiaContentVO {

    private Type cellType;
    private String displayValue;
    private String actualValue;

    public ZiaContentVO(Type cellType, String displayValue, String actualValue) {
        this.cellType = cellType;
        this.displayValue = displayValue;
        this.actualValue = actualValue;
    }
    
    /**
     * Defaults to a STRING cell with empty texts, so getContent returns the empty display value.
     */
    public ZiaContentVO() {
    	this.cellType = Type.STRING;
    	this.displayValue = "";
    	this.actualValue = "";
	}

    public void setCellType(Type cellType) {
		this.cellType = cellType;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}

	public void setActualValue(String actualValue) {
		this.actualValue = actualValue;
	}

	public Type getCellType() {
        return cellType;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    
    public String getActualValue(){
    	return actualValue;
    }
    
    /**
     * Number types parse actualValue as a Double, and date types read it as epoch milliseconds for
     * a Date; all other types return the raw text.
     */
    public Object getActualObj() {
    	try {
    		if(cellType.isNumberType()) {
    			return Double.parseDouble(actualValue);
    		}else if(cellType.isDateType()) {
    			return new Date(Long.parseLong(actualValue));
    		}
    	}catch(Exception ex) {
    		// unparsable values fall back to the raw string
    	}
    	return actualValue;
	}
    
    /**
     * Number types give the raw text, date types give the default toString of a Date built from
     * the epoch milliseconds, and all other types give the display text.
     */
    public String getContent() {
    	if(cellType.isNumberType()) {
    		return actualValue;
    	}else if(cellType.isDateType()) {
    		return String.valueOf(new Date(Long.parseLong(actualValue)));
    	}
    	return displayValue;
    }

    public enum Type {

        SCIENTIFIC,
        FRACTION,
        PERCENTAGE,
        CURRENCY,
        FLOAT,
        BOOLEAN,
        DATE,
        TIME,
        DATETIME,
        STRING,
        UNDEFINED;

        /**
         * TIME and DATETIME count as dates too; BOOLEAN, STRING and UNDEFINED are neither date nor
         * number.
         */
        public boolean isDateType() {
            return this == DATE || this == TIME || this == DATETIME;
        }

        public boolean isNumberType() {
            return this == FLOAT || this == PERCENTAGE || this == CURRENCY || this == FRACTION || this == SCIENTIFIC;
        }
    }
}
