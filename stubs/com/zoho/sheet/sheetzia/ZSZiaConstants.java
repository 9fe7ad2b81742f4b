/*
 * Stand-in for the spreadsheet host's chart constants, which cannot be had outside the host.
 */
package com.zoho.sheet.sheetzia;

public class ZSZiaConstants {

    /**
     * How a chart column's values are grouped: as they are, or by a date part.
     */
    public enum ColumnAggregation {
        ACTUAL, NONE, YEAR, QUARTER, MONTH, DAY, DAY_OF_WEEK, QUARTER_BY_YEAR, MONTH_BY_YEAR, HALF_YEARLY, WEEK
    }

    public enum ChartAggregation {
        SUM, AVERAGE, COUNT, COUNT_DISTINCT, MIN, MAX, MEDIAN, ACTUAL
    }

    public enum FilterOperation {
        TOP, BOTTOM, NONE
    }
}
