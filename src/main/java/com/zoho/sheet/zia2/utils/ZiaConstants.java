/*
 * Shared constants for the Zia features: uppercase keyword sets, string keys for query parsing,
 * chart, aggregation and task names, and enums for column, chart, conversion and date-aggregation
 * kinds. The sets are built from fixed lists when the class loads. Callers such as ConversionUtils
 * uppercase each word before testing it with contains, because HashSet matching is case-sensitive.
 */
package com.zoho.sheet.zia2.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ZiaConstants {

	public static final String INSIGHT_CORR_DELIMITER = ":::::";

	/**
	 * Calendar words, all stored in uppercase, so any lookup must uppercase its input first.
	 */
	public static final Set<String> CALENDAR_WORDINGS = new HashSet<String>(Arrays.asList("YEAR", "MONTH", "QUARTER", "RELEASE", "DAY", "PERIOD", 
			"ANNUAL", "DATE", "ANNUM", "SEASON", "TIME"));

	public static final Set<String> IRRELEVANT_COLUMNS = new HashSet<String>(Arrays.asList("GENDER", "S.NO", "SNO", "ZIP", "PINCODE", "ZIPCODE", "COUNTRYCODE",
			"ID", "PHONENUMBER", "PHNUMBER", "MOBILE", "ROWID", "ORDERID", "SEX", "AGE", "RATING", "CODE", "EMAIL"));

	public static final Set<String> FILTER_OPERATIONS = new HashSet<String>(Arrays.asList("TOP", "BOTTOM"));

	public static final Set<String> QUERY_CHART_TYPES = new HashSet<String>(Arrays.asList("COLUMN", "BAR", "AREA", "PIE", "HISTOGRAM", "FUNNEL", "LINE", "PARETO", "SCATTER", "COMBINATION"));

	public static final Set<String> ZQ_FORMULA_OPERATIONS = new HashSet<String>(Arrays.asList("SUM", "MAXIMUM", "MINIMUM", "AVERAGE", "COUNTA", "COUNT", "MEDIAN", "MODE", "COUNTDISTINCT", "STDEV",
			"DISTINCT","UNIQUE", "PERCENTAGE", "CORR"));

	public static final Set<String> ZQ_AGG_OPERATIONS = new HashSet<String>(Arrays.asList("SUM", "MAXIMUM", "MINIMUM", "AVERAGE","COUNT", "MEDIAN"));

	/**
	 * Read by ConversionUtils.isIrrelevantColumn, where one matching word marks the whole column.
	 * It also holds calendar words such as MONTH, DAY and QUARTER, while YEAR is kept separately
	 * in CONVERSION_YEAR_COLS.
	 */
	public static final Set<String> CONVERSION_IRRELEVANT_COLS = new HashSet<String>(Arrays.asList("S.NO", "PINCODE", "ZIPCODE", "ZIP", "COUNTRYCODE", "GENDER", "SNO",
			"CODE", "PHONENUMBER", "PHNUMBER", "MOBILE", "AGE", "CODE", "EMAIL", "MONTH", "DAY", "QUARTER"));

	/**
	 * Read by isYearColumn, so a header that contains the word DATE also counts as a year column.
	 */
	public static final Set<String> CONVERSION_YEAR_COLS = new HashSet<String>(Arrays.asList("YEAR", "DATE"));

	/**
	 * Read by isSerialIncludedColumn, which compares single space-separated words against this
	 * set.
	 */
	public static final Set<String> SERIAL_INCLUDE_COLS = new HashSet<String>(Arrays.asList("ID", "INVOICE", "ORDER NUMBER", "CODE","IDENTIFICATION"));

	public static final Set<String> TEMPERATURE_WORDINGS = new HashSet<String>(Arrays.asList("TEMP", "TEMPERATURE", "WEATHER", "HUMIDITY", "WIND", "RAIN", "FOG", "SNOW", "DEW POINT"));

	public static final Set<String> RATING_WORDINGS = new HashSet<String>(Arrays.asList("RATING", "SCORE", "RANK", "GRADE", "DEGREE"));

	/**
	 * Read by isCheckBoxCol, which needs every value to be one of these two words.
	 */
	public static final Set<String> CHECKBOX_WORDINGS = new HashSet<String>(Arrays.asList("TRUE", "FALSE"));

	/**
	 * Subtask names, compared as written, so their mixed case must stay as it is.
	 */
	public static class SubTaskName {
		public static final String CSV_GENERATION = "csvGeneration";
		public static final String NLP_BOT_CREATION = "NLPBotCreation";
	}
	
	public static enum TaskType {
		TASK, SUBTASK
	}
	
	/**
	 * Chart kinds as uppercase strings; the text of STACKED_COL is STACKEDCOL, without the
	 * underscore.
	 */
	public static class ZiaChartVisualizationType {
		public static String DEFAULT = "DEFAULT";
		public static String BAR = "BAR";
		public static String COLUMN = "COLUMN";
		public static String SCATTER = "SCATTER";
		public static String LINE = "LINE";
		public static String HISTOGRAM = "HISTOGRAM";
		public static String PIE = "PIE";
		public static String STACKED_COL = "STACKEDCOL";
		public static String DOUGHNUT = "DOUGHNUT";
	}

	public static enum ZiaChartType {
		NORMAL, AGGREGATED, DATE_AGGREGATED
	}

	public static class ZiaFilterBy {
		public static final String TOP = "TOP";
		public static final String NONE = "NONE";
	}

	public static enum RecommendationType {
		MIXED, CHART, PIVOT, FORMULA
	}

	public static enum DataSetNature {
		HIGHLY_CATEGORICAL, HIGHLY_NUMERICAL, BALANCED;
	}

	public static  enum DataSetSize {

		VERY_SMALL, SMALL, MEDIUM, LARGE;

		/**
		 * The bands use mixed bounds: up to 15 rows is VERY_SMALL, 16 to 99 is SMALL, 100 to 999
		 * is MEDIUM, and 1000 or more is LARGE.
		 */
		public static DataSetSize getDataSetSizeBasedOnSize(int rowSize) {
			if(rowSize <= 15) {
				return VERY_SMALL;
			}else if(rowSize < 100) {
				return SMALL;
			}else if(rowSize < 1000) {
				return MEDIUM;
			}else {
				return LARGE;
			}
		}

	}

	public static enum ColumnType {

		CATEGORICAL, NUMERICAL, SEMI, DATE, SKIP, SKEW, SEMIDATE, UNDEFINED
	}

	/**
	 * Aggregation names as strings. The text of AVG is AVERAGE, and MIN and MAX differ from the
	 * MINIMUM and MAXIMUM spellings in ZiaQueryOperations.
	 */
	public static class AggregationOperation {

		public static final String SUM = "SUM",
				AVG = "AVERAGE",
				COUNT = "COUNT",
				COUNT_DISTINCT = "COUNT_DISTINCT",
				MIN = "MIN",
				MAX = "MAX",
				MEDIAN = "MEDIAN",
				ACTUAL = "ACTUAL";
	}


	public static enum InsightCombination {
		NUM_TO_NUM, CAT_TO_CAT, NUM_TO_CAT, CAT_TO_NUM, DATE_TO_NUM, DATE_TO_CAT
	}

	/**
	 * Keys of the parsed query structure; GROUP_BY and GROUP_BY_1 hold the two spellings groupBy
	 * and groupby.
	 */
	public static class ZiaQueryNLPConst {

		public static final String
				OTHER = "other",
				GROUP_BY = "groupBy",
				GROUP_BY_1 = "groupby",
				OPERATIONS = "operations",
				OPERATION_ON = "on",
				OPERATION_TYPE = "type",
				WHERE = "where",
				COMPARE="compare",
				COLUMNS = "columns",
				COMP = "comp",
				COLUMN = "column",
				VALUE = "value",
				VALUES = "values",
				RULES = "rules",
				TIME = "time",
				DATE_COLUMN = "datecolumn",
				DATE_GROUP_BY = "dategroupby",
				LIMIT = "limit", 
				CHART = "chart", 
				CHART_TYPE = "chartType";
	}

	/**
	 * Query operation names; COUNT_DISTINCT and STD_DEV carry the texts COUNTDISTINCT and STDEV,
	 * which match the entries in ZQ_FORMULA_OPERATIONS.
	 */
	public  static class ZiaQueryOperations{
		
        public  static final String 
                SUM ="SUM",
                MAXIMUM="MAXIMUM",
                MINIMUM="MINIMUM",
                AVERAGE="AVERAGE",
                COUNT="COUNT",
                COUNTA="COUNTA",
                MEDIAN="MEDIAN",
                MODE="MODE",
                COUNT_DISTINCT="COUNTDISTINCT",
                DISTRIBUTION="DISTRIBUTION",
                STD_DEV="STDEV",
                DISTINCT="DISTINCT",
                PERCENTAGE="PERCENTAGE",
                CORR="CORR",
                UNIQUE = "UNIQUE",
        		TOP="TOP",
        		BOTTOM="BOTTOM";
	}

	public static class ZiaSheetAggOperations {

		public static final String COUNT ="COUNT",
				SUM ="SUM",
				MIN = "MIN",
				MAX = "MAX",
				MEDIAN = "MEDIAN",
				AVERAGE = "AVERAGE";

	}

	/**
	 * Package-private, so only classes in this package can read these lowercase date grouping
	 * names.
	 */
	static class ZiaDateAggregations {

		static final String
				YEAR = "year",
				HALF_YEAR = "halfyear",
				QUARTER = "quarter",
				MONTH = "month",
				WEEK = "week",
				DAY = "day";
	}


	/**
	 * toString returns name(), so each constant prints exactly as declared, in lowercase or camel
	 * case, for example table or colorScale.
	 */
	public static enum ConversionMainType {
		table , picklist, checkbox, classicCf , colorScale, iconSet, dataBar;

		public String toString() {
			return name();
		}
	}

	/**
	 * Follows the same printing rule as ConversionMainType, so toString gives the declared name,
	 * such as rowOutlier.
	 */
	public static enum ConversionSubType{

		rowDate, rowId, rowOutlier, rowSkew, timeSeries, cfNumSpecial, cfDuplicate, cfUnique, cfSpecial, cfNumerical, misc;

		public String toString() {
			return name();
		}
	}

	/**
	 * findDataType in ConversionUtils returns only NUMERICAL, CATEGORICAL or DATE.
	 * removeUsedColumns uses ALL to remove a column whatever its type.
	 */
	public static enum ConversionColumnType {
		NUMERICAL, CATEGORICAL, DATE, TIME, UNDEFINED, ALL
	}

	public static class CF_CONDITION_TYPE{

		public static final String CELL = "CELL";
		public static final String TEXT = "TEXT";
		public static final String ANY_VALUE = "ANY_VALUE";
		public static final String FORMULA = "FORMULA";
	}

	public static class CF_CONDITION {

		public static final int UNIQUE = 34, DUPLICATE = 33, CONTAINS = 9, LESS_THAN_EQUAL = 4, GREATER_THAN_EQUAL = 3, FORMULA = -1;
	}

	/**
	 * Task name strings; the text of ROW_ID is rowID with a capital ID, unlike
	 * ConversionSubType.rowId.
	 */
	public static class conversionTask{

		public static final String CONVERSION_PREPROCESS = "conversionPreprocess";
		public static final String TABLE_CONVERSION = "tableConversion";

		public static final String ROW_DATE = "rowDate";
		public static final String ROW_ID = "rowID";
		public static final String TIME_SERIES = "timeSeriesFormat";
		public static final String ROW_NUM = "rowNumerical";

		public static final String NUM_SPECIAL = "numericalSpecial";


		public static final String COLOR_SCALE = "colorScale";
		public static final String DATABAR = "dataBar";
		public static final String ICON_SET = "iconSet";
		public static final String CONDITIONAL_FORMAT = "conditionalFormat";
		public static final String MISC = "misc";

		public static final String CONVERSION_SEG = "conversionSegregation";
	}

	public static enum ICON_NAMES {

		TWO_ICONS, WEATHER, STARS, THREE_ICONS;
	}

	public static enum ZiaDateAggregationType{
		NONE,YEAR,QUARTER,MONTH,DAY,DAY_OF_WEEK,QUARTER_BY_YEAR,MONTH_BY_YEAR,HALF_YEARLY,WEEK
	}

}
