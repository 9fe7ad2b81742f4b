/*
 * Turns a parsed natural-language query, held by a ZiaHolder's query helper as flags in "other",
 * group-by, columns, operations, where and date group-by, into chart, pivot or formula insight
 * suggestions. The isSuitableFor* predicates pick the kind of suggestion from the keys in "other"
 * and the operation types, with names normalised by mapOperationType. The get*Recommendations
 * builders sort query headers into category and value lists using the code generator's column
 * classes, turn headers into column indices, and attach date grouping, filter, title and where
 * data. getPivotRecommendations appends date conditions to the where array owned by the query
 * helper, so later readers of that array see them. The two condition mappers render one where
 * entry as formula text over a column range.
 */
package com.zoho.sheet.zia2.utils;

import com.zlabs.nlp.bots.application.zsheets.helper.SheetCodeGenerator;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;
import com.zoho.sheet.zia2.utils.ziabeans.query.ZiaQueryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ZiaQueryUtils 
{	
	private static final Logger LOGGER =  Logger.getLogger(ZiaQueryUtils.class.getName());

	/**
	 * Key names for a formula response; getNaturalString uses NATURAL_STRING as both the outer
	 * object key and the inner string key.
	 */
	private static class FormulaResponseConst 
	{
		public static final String RESULT = "result";
		public static final String PATTERN = "pattern";
		public static final String FORMULA = "formula";
		public static final String IS_ARRAY_FORMULA = "isArrayFormula";
		public static final String TYPE = "type";
		public static final String BLOCK_SIZE = "blockSize";
		public static final String NATURAL_STRING = "naturalString";
	}


	/**
	 * True only with no where conditions, plus either a chart, compare or dategroupby flag, or a
	 * non-empty group with at most one operation whose normalised type is in ZQ_AGG_OPERATIONS. A
	 * group with zero operations also qualifies, because an empty operations array passes
	 * containsOnlyPossibleOperations.
	 */
	public static boolean isSuitableForChart(JSONObject other,JSONArray whereJSON,JSONArray group,JSONArray operations)
	{
		boolean possibleOperation = containsOnlyPossibleOperations(operations, ZiaConstants.ZQ_AGG_OPERATIONS,1);
		return whereJSON.isEmpty() && (other.has("chart") || other.has("compare") || other.has("dategroupby") || (!group.isEmpty() && possibleOperation));
	}

	/**
	 * A limit of -1 disables the size cap; otherwise more operations than limit fails at once.
	 * Each type is passed through mapOperationType before lookup, so "max" and "maximum" both
	 * match "MAXIMUM". An empty array returns true.
	 */
	public static boolean containsOnlyPossibleOperations(JSONArray operations,Set<String> possibleOperations,int limit) 
	{
		if(limit != -1 && operations.size() > limit)
		{
			return false;
		}
		for(int i=0 ; i<operations.size() ; i++)
		{
			JSONObject operation = operations.getJSONObject(i);
			String type = operation.getString("type");
			type = mapOperationType(type);
			if(!possibleOperations.contains(type))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares the raw type strings, case-sensitively and without mapOperationType, so a set
	 * holding "PERCENTAGE" does not match "percentage". An empty array returns true.
	 */
	public static boolean containsOperationsExcludingExceptional(JSONArray operations,Set<String> exceptionalOperations) 
	{
		for(int i=0 ; i<operations.size() ; i++)
		{
			JSONObject operation = operations.getJSONObject(i);
			String type = operation.getString("type");
			if(exceptionalOperations.contains(type))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Requires none of the groupBy, compare, chart or dategroupby keys, and at most two
	 * operations, each in ZQ_FORMULA_OPERATIONS after normalising.
	 */
	public static boolean isSuitableForFormula(JSONObject other,JSONArray operations)
	{
		return !(other.has("groupBy") || other.has("compare") || other.has("chart") || other.has("dategroupby")) && containsOnlyPossibleOperations(operations, ZiaConstants.ZQ_FORMULA_OPERATIONS,2);
	}

	/**
	 * A chart flag always rules out a pivot and a compare flag alone is enough. Otherwise it needs
	 * groupBy, where or dategroupby, at least one operation, and no operation whose raw type is
	 * exactly "PERCENTAGE".
	 */
	public static boolean isSuitableForPivot(JSONObject other,JSONArray operations)
	{
		if(other.has("chart"))
		{
			return false;
		}
		return other.has("compare") || ((other.has("groupBy") || other.has("where") || other.has("dategroupby")) && operations.size() != 0 && containsOperationsExcludingExceptional(operations, new HashSet<String>(Collections.singletonList("PERCENTAGE"))));
	}

	/**
	 * Renames operation types to spreadsheet function names; DISTRIBUTION and COUNTDISTINCT both
	 * become COUNT, so callers treat them as counts. Any other value, including lowercase ones,
	 * passes through unchanged.
	 */
	public static String mapToSheetOperations(String operationType)
	{
		switch (operationType) 
		{
			case "MAXIMUM":
				return "MAX";
			case "MINIMUM":
				return "MIN";
			case "DISTRIBUTION":
			case "COUNTDISTINCT":
				return "COUNT";
			default:
				return operationType;
		}
	}

	/**
	 * Folds lowercase aliases onto uppercase names. Matching is case-sensitive, so "Max" is
	 * returned as "Max".
	 */
	public static String mapOperationType(String operationType)
	{
		switch (operationType) 
		{
			case "unique":
			case "distinct":
				return "UNIQUE";
			case "max":
			case "maximum":
				return "MAXIMUM";
			case "percentage":
				return "PERCENTAGE";
			default:
				return operationType;
		}
	}

	/**
	 * Upper-cases the value, then maps month numbers 1 to 12, full month names and full weekday
	 * names to three-letter forms: "march" or "3" give "Mar". Anything else comes back
	 * upper-cased, so "q1" gives "Q1" and "03" stays "03". A null value throws.
	 */
	private static String normalizeDateValue(String value)
	{
		value = value.toUpperCase();
		switch (value) 
		{
			case "1":
			case "JANUARY":
				value = "Jan";
				break;
			case "2":
			case "FEBRUARY":
				value = "Feb";
				break;
			case "3":
			case "MARCH":
				value = "Mar";
				break;
			case "4":
			case "APRIL":
				value = "Apr";
				break;
			case "5":
			case "MAY":
				value = "May";
				break;
			case "6":
			case "JUNE":
				value = "Jun";
				break;
			case "7":
			case "JULY":
				value = "Jul";
				break;
			case "8":
			case "AUGUST":
				value = "Aug";
				break;
			case "9":
			case "SEPTEMBER":
				value = "Sep";
				break;
			case "10":
			case "OCTOBER":
				value = "Oct";
				break;
			case "11":
			case "NOVEMBER":
				value = "Nov";
				break;
			case "12":
			case "DECEMBER":
				value = "Dec";
				break;
			case "SUNDAY":
				value = "Sun";
				break;
			case "MONDAY":
				value = "Mon";
				break;
			case "TUESDAY":
				value = "Tue";
				break;
			case "WEDNESDAY":
				value = "Wed";
				break;
			case "THURSDAY":
				value = "Thu";
				break;
			case "FRIDAY":
				value = "Fri";
				break;
			case "SATURDAY":
				value = "Sat";
				break;
			default:
				break;
		}
		return value;
	}

	/**
	 * Exact lowercase match only; any other string, such as "Year", gives NONE. A null string
	 * throws from the switch.
	 */
	private static ZiaConstants.ZiaDateAggregationType getDateGroupingConstant(String dateGrp)
	{
		switch (dateGrp)
		{
			case "year":
				return ZiaConstants.ZiaDateAggregationType.YEAR;
			case "quarter":
				return ZiaConstants.ZiaDateAggregationType.QUARTER;
			case "week":
				return ZiaConstants.ZiaDateAggregationType.WEEK;
			case "halfyear":
				return ZiaConstants.ZiaDateAggregationType.HALF_YEARLY;
			case "month":
				return ZiaConstants.ZiaDateAggregationType.MONTH;
			case "day":
				return ZiaConstants.ZiaDateAggregationType.DAY;
			default:
				return ZiaConstants.ZiaDateAggregationType.NONE;
		}
	}

	/**
	 * Reads only the "value" of the first two entries, and the second is matched by substring.
	 * With a single entry the second value stays "", so no contains check succeeds and the
	 * one-level constant is returned. Both [month, year] and [year, month] give MONTH_BY_YEAR, and
	 * [day, week] gives DAY_OF_WEEK.
	 */
	private static ZiaConstants.ZiaDateAggregationType getDateAggregationConstant(JSONArray dateGroup)
	{
		int length = dateGroup.size();
		if(length == 0)
		{
			return ZiaConstants.ZiaDateAggregationType.NONE;
		}
		String firstGroupBy = dateGroup.getJSONObject(0).getString("value");
		String secondGroupBy ="";
		if(length > 1)
		{
			secondGroupBy = dateGroup.getJSONObject(1).getString("value");
		}
		switch ((getDateGroupingConstant(firstGroupBy)))
		{
			case YEAR:
				if(secondGroupBy.contains("quarter"))
				{
					return ZiaConstants.ZiaDateAggregationType.QUARTER_BY_YEAR;
				}
				else if(secondGroupBy.contains("month"))
				{
					return ZiaConstants.ZiaDateAggregationType.MONTH_BY_YEAR;
				}
				return ZiaConstants.ZiaDateAggregationType.YEAR;

			// Half-year grouping ignores any second entry.
			case HALF_YEARLY:
				return ZiaConstants.ZiaDateAggregationType.HALF_YEARLY;

			case QUARTER:
				if(secondGroupBy.contains("year"))
				{
					return ZiaConstants.ZiaDateAggregationType.QUARTER_BY_YEAR;
				}
				return ZiaConstants.ZiaDateAggregationType.QUARTER;

			case MONTH:
				if(secondGroupBy.contains("year"))
				{
					return ZiaConstants.ZiaDateAggregationType.MONTH_BY_YEAR;
				}
				return ZiaConstants.ZiaDateAggregationType.MONTH;
			case WEEK:
				if(secondGroupBy.contains("day"))
				{
					return ZiaConstants.ZiaDateAggregationType.DAY_OF_WEEK;
				}
				return ZiaConstants.ZiaDateAggregationType.WEEK;
			case DAY:
				if(secondGroupBy.contains("week"))
				{
					return ZiaConstants.ZiaDateAggregationType.DAY_OF_WEEK;
				}
				return ZiaConstants.ZiaDateAggregationType.DAY;

			default:
				return ZiaConstants.ZiaDateAggregationType.NONE;
		}
	}


	/**
	 * Builds a chart suggestion. Categories and values are insertion-ordered sets, so a header
	 * added twice appears once, at its first position. Group-by headers are kept only if they fall
	 * in one of the four column classes. Plain columns go to categories when categorical or date,
	 * and otherwise to values.
	 */
	@SuppressWarnings("unchecked")
	public static InsightSuggestion getChartRecommendations(ZiaHolder holder)
	{
		SheetCodeGenerator codeGenerator = holder.getNlHelper().getCodeGenerator();
		ZiaQueryHelper queryHelper = holder.getQueryHelper();
		ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();

		JSONObject other = queryHelper.getOther();
		JSONArray groupBy = queryHelper.getGroupBy();
		JSONArray columns = queryHelper.getColumns();
		JSONArray operations = queryHelper.getOperations();
		JSONArray dateGroupBy = queryHelper.getDateGroupBy();

		String chartVisualizationType = "";
		List<String> numericalColumns = codeGenerator.getNumericalColumns();
		List<String> categoricalColumns = codeGenerator.getCategoricalColumns();
		List<String> dateColumns = codeGenerator.getDateColumns();
		List<String> semiColumns = codeGenerator.getSemiColumns();
		ZiaConstants.ZiaDateAggregationType dateOperation = ZiaConstants.ZiaDateAggregationType.NONE;
		// Grouping counts as present when either the plain or the date group-by array has entries.
		boolean hasGroupBy = (Objects.nonNull(groupBy) && !groupBy.isEmpty()) || (Objects.nonNull(dateGroupBy) && !dateGroupBy.isEmpty());
		Set<String> catCols = new LinkedHashSet<>();
		Set<String> numCols = new LinkedHashSet<>();
		Set<String> operationsArr = new LinkedHashSet<>();
		// The date column is put first in the categories whenever the date group-by array exists,
		// even an empty one. optString gives "" when the response has no datecolumn.
		if(Objects.nonNull(dateGroupBy))
		{
			dateOperation = getDateAggregationConstant(dateGroupBy);
			catCols.add(queryHelper.getQueryResponse().optString("datecolumn"));
		}
		if(Objects.nonNull(groupBy))
		{
			for (int i=0 ; i<groupBy.size() ; i++)
			{
				String col = groupBy.getString(i);
				if(categoricalColumns.contains(col) || numericalColumns.contains(col) || dateColumns.contains(col) || semiColumns.contains(col))
				{
					catCols.add(col);
				}
			}
		}
		if(Objects.nonNull(columns))
		{
			for (int i = 0 ; i<columns.size() ; i++)
			{
				String col = columns.getString(i);
				if(categoricalColumns.contains(col) || dateColumns.contains(col))
				{
					catCols.add(col);
				}
				else
				{
					numCols.add(col);
				}
			}
		}
		boolean isAggregated = false;
		// COUNT on any classified column adds it as a value. Without grouping, a non-numeric
		// counted column is also the category, so COUNT of categorical "Region" gives category
		// Region and value Region. TOP and BOTTOM place the column by its class and never mark the
		// chart as aggregated. Every other type adds only semi or numerical columns as values, but
		// always marks it aggregated.
		if(Objects.nonNull(operations))
		{
			for (int i=0 ; i<operations.size() ; i++)
			{
				JSONObject operation = operations.optJSONObject(i);
				String opOn = operation.getString("on");
				String opType = operation.getString("type");
				opType = mapToSheetOperations(opType);
				boolean isNumerical = numericalColumns.contains(opOn);
				if(opType.equals("COUNT"))
				{
					if(categoricalColumns.contains(opOn)
							|| dateColumns.contains(opOn)
							|| semiColumns.contains(opOn)
							|| isNumerical)
					{
						numCols.add(opOn);
						if(!hasGroupBy && !isNumerical)
						{
							catCols.add(opOn);
						}
						isAggregated = true;
					}
				}
				else if(opType.equals("TOP") || opType.equals("BOTTOM"))
				{
					if(categoricalColumns.contains(opOn) || dateColumns.contains(opOn) || semiColumns.contains(opOn))
					{
						catCols.add(opOn);
					}
					else if(numericalColumns.contains(opOn))
					{
						numCols.add(opOn);
					}
				}
				else
				{
					if(semiColumns.contains(opOn) || numericalColumns.contains(opOn))
					{
						numCols.add(opOn);
					}
					isAggregated = true;
				}
				operationsArr.add(opType);
			}
		}
		// A requested chart type is used only if it is listed in QUERY_CHART_TYPES; otherwise the
		// visualization type stays "".
		if(Objects.nonNull(other) && other.has("chartType"))
		{
			String cType = other.getString("chartType") ;
			if(ZiaConstants.QUERY_CHART_TYPES.contains(cType))
			{
				chartVisualizationType = cType;
			}
		}

		// NORMAL unless some operation aggregates; an aggregated chart is DATE_AGGREGATED when the
		// date grouping resolved to anything but NONE. For example, SUM with date group-by [month]
		// gives DATE_AGGREGATED.
		ZiaConstants.ZiaChartType chartType = isAggregated ? (dateOperation == ZiaConstants.ZiaDateAggregationType.NONE ? ZiaConstants.ZiaChartType.AGGREGATED : ZiaConstants.ZiaChartType.DATE_AGGREGATED ) : ZiaConstants.ZiaChartType.NORMAL;

		InsightSuggestion insightSuggestion = new InsightSuggestion();
		insightSuggestion.getAggregatedOperation().addAll(operationsArr);
		// Header sets are converted to column indices against the table before being stored.
		insightSuggestion.getCategoricalColumns().addAll(ZiaInsightUtils.getColumnIndicesByHeader(catCols,tableDataHolder));
		insightSuggestion.getValueColumns().addAll(ZiaInsightUtils.getColumnIndicesByHeader(numCols,tableDataHolder));
		insightSuggestion.setVisualizationType(chartVisualizationType);
		insightSuggestion.setDateGrouping(dateOperation);
		insightSuggestion.setChartType(chartType);
		insightSuggestion.setTitle(getNaturalString(queryHelper.getQueryResponse()));
		insightSuggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
		InsightSuggestion.ZiaFilter chartFilter = getZiaChartFilter(tableDataHolder, other, operations);
		insightSuggestion.setFilter(chartFilter);
		return insightSuggestion;
	}

	/**
	 * Without a limit key, returns a default ZiaFilter. With one, it builds a filter from the
	 * first operation whose mapped type is in FILTER_OPERATIONS and whose header resolves to a
	 * column, using that column's range string. If no operation qualifies, it returns null. The
	 * operations array must be non-null whenever a limit is present.
	 */
	private static InsightSuggestion.ZiaFilter getZiaChartFilter(ZiaTableDataHolder tableDataHolder,JSONObject other,JSONArray operations)
	{
		InsightSuggestion.ZiaFilter filter = null;
		if (Objects.nonNull(other) && other.has("limit"))
		{
			int limit = other.getInt("limit");
			for (int i=0 ; i<operations.size() && Objects.isNull(filter) ; i++)
			{
				JSONObject operation = operations.getJSONObject(i);
				String opOn = operation.getString("on");
				String opType = operation.getString("type");
				opType = mapToSheetOperations(opType);
				ZiaColumnDataHolder colDataHolder = tableDataHolder.getColumnDataHolderByHeader(opOn);
				if (ZiaConstants.FILTER_OPERATIONS.contains(opType) && Objects.nonNull(colDataHolder)) {
					String limitBy = colDataHolder.getColumnRange().toString();
					filter = new InsightSuggestion.ZiaFilter(limit, opType, limitBy, true);
				}
			}
		} else {
			filter = new InsightSuggestion.ZiaFilter();
		}
		return filter;
	}

	/**
	 * Writes only non-null suggestions, so a null one leaves any value already under key
	 * untouched.
	 */
	public static void updateSuggestionObject(JSONObject response,JSONObject suggestionObject,String key)
	{
		if(Objects.nonNull(suggestionObject))
		{
			response.put(key, suggestionObject);
		}
	}

	/**
	 * Builds a pivot suggestion. It uses plain lists, so a header can land in both categories and
	 * values; for example, a group-by column that is also counted. The where array from the query
	 * helper is extended in place and stored in the metadata.
	 */
	public static InsightSuggestion getPivotRecommendations(ZiaHolder holder)
	{
		SheetCodeGenerator codeGenerator = holder.getNlHelper().getCodeGenerator();
		ZiaQueryHelper queryHelper = holder.getQueryHelper();
		ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();

		JSONObject other = queryHelper.getOther();
		JSONArray groupBy = queryHelper.getGroupBy();
		JSONArray columns = queryHelper.getColumns();
		JSONArray operations = queryHelper.getOperations();
		JSONArray whereJSON = queryHelper.getWhereJSON();
		JSONArray dateGroupBy = queryHelper.getDateGroupBy();
		List<String> numericalColumns = codeGenerator.getNumericalColumns();
		List<String> categoricalColumns = codeGenerator.getCategoricalColumns();
		List<String> dateColumns = codeGenerator.getDateColumns();
		List<String> semiColumns = codeGenerator.getSemiColumns();
		List<String> catCols = new ArrayList<>();
		List<String> numCols = new ArrayList<>();
		List<String> dateCols = new ArrayList<>();
		List<String> operationsList = new ArrayList<>();
		InsightSuggestion.ZiaFilter filter = null;
		ZiaConstants.ZiaDateAggregationType dateGrouping = ZiaConstants.ZiaDateAggregationType.NONE;

		// The date column becomes both a category and a date column, and any date entry carrying a
		// "where" value adds a condition to whereJSON.
		if(Objects.nonNull(dateGroupBy))
		{
			JSONObject queryResponse = queryHelper.getQueryResponse();
			String dateColStr = queryResponse.optString("datecolumn");
			// Date group entries carrying a "where" value become extra conditions on the date column
			for(int i=0 ; i<dateGroupBy.size() ; i++)
			{
				JSONObject valueObj = dateGroupBy.getJSONObject(i);
				if(valueObj.has("where"))
				{
					JSONObject obj = new JSONObject();
					// The comparison defaults to "=". The value is normalised, so
					// {where:"january"} becomes {comp:"=", value:"Jan", column:<datecolumn>}.
					obj.put("comp",valueObj.optString("comp","="));
					obj.put("value",normalizeDateValue(valueObj.getString("where")));
					obj.put("column",dateColStr);
					whereJSON.add(obj);
				}
			}
			catCols.add(dateColStr);
			dateCols.add(dateColStr);
			dateGrouping = getDateAggregationConstant(dateGroupBy);
		}
		// Group-by headers outside all four column classes go to values instead of categories.
		if(Objects.nonNull(groupBy))
		{
			for (int i=0 ; i<groupBy.size() ; i++)
			{
				String col = groupBy.getString(i);
				if(categoricalColumns.contains(col) || dateColumns.contains(col) || semiColumns.contains(col) || numericalColumns.contains(col))
				{
					catCols.add(col);
				}
				else
				{
					numCols.add(col);
				}
			}
		}
		if(Objects.nonNull(columns))
		{
			for (int i=0 ; i<columns.size() ; i++)
			{
				// With no operations, every listed column becomes a category, whatever its class.
				if(categoricalColumns.contains(columns.getString(i)) || dateColumns.contains(columns.getString(i)) || operations.isEmpty())
				{
					catCols.add(columns.getString(i));
				}
				else
				{
					numCols.add(columns.getString(i));
				}
			}
		}
		if(Objects.nonNull(operations))
		{
			for (int i=0 ; i<operations.size() ; i++)
			{
				JSONObject object = operations.getJSONObject(i);
				String opType = object.getString("type");
				String type = mapToSheetOperations(opType);
				String opOn = object.getString("on");
				// A counting operation on a categorical column becomes a value only when some
				// category already exists; any type containing "COUNT" qualifies, including ones
				// mapped from DISTRIBUTION or COUNTDISTINCT. Otherwise the column itself becomes a
				// category.
				if(categoricalColumns.contains(opOn))
				{
					boolean isDistinctOperation = type.equalsIgnoreCase("DISTINCT") || type.equalsIgnoreCase("UNIQUE");
					if(!isDistinctOperation && type.contains("COUNT") && !catCols.isEmpty())
					{
						numCols.add(opOn);
					}
					else
					{
						catCols.add(opOn);
						// A lone TOP or BOTTOM on a categorical column is turned into a COUNT of
						// that column, with a filter limited to other's "limit" or 5. For example,
						// "top 3 Region" gives filter (3, "TOP", "Region", true). Here the
						// filter's limitBy is the header, while the chart filter uses a range
						// string.
						if((opType.equals("TOP") || opType.equals("BOTTOM")) && operations.size()==1)
						{
							type = "COUNT";
							numCols.add(opOn);
							if(Objects.isNull(filter)) 
							{
								filter = new InsightSuggestion.ZiaFilter(other.optInt("limit",5),opType,opOn,true);
							}
						}
					}
				}
				else
				{
					// Non-categorical targets always become values.
					numCols.add(opOn);
				}
				// Records the sheet-level name, or COUNT for a rewritten TOP or BOTTOM.
				operationsList.add(type);
			}
		}
		InsightSuggestion insightSuggestion = new InsightSuggestion();
		insightSuggestion.getAggregatedOperation().addAll(operationsList);
		insightSuggestion.getCategoricalColumns().addAll(ZiaInsightUtils.getColumnIndicesByHeader(catCols,tableDataHolder));
		insightSuggestion.getValueColumns().addAll(ZiaInsightUtils.getColumnIndicesByHeader(numCols,tableDataHolder));
		insightSuggestion.getDateColumns().addAll(ZiaInsightUtils.getColumnIndicesByHeader(dateCols,tableDataHolder));
		insightSuggestion.setFilter(filter);
		insightSuggestion.setDateGrouping(dateGrouping);
		insightSuggestion.addRecommendationType(ZiaConstants.RecommendationType.PIVOT);
		Map<String,Object> metaData = insightSuggestion.getMetaData();
		metaData.put("where",whereJSON);
		return insightSuggestion;
	}

	/**
	 * Two operations are allowed only when both normalise to CORR; any other pair returns null.
	 * Only the first operation's normalised type is recorded, all operated-on headers become
	 * values, and all plain columns become categories. With no operations the recorded operation
	 * is null.
	 */
	public static InsightSuggestion getFormulaRecommendations(ZiaHolder holder)
	{
		ZiaQueryHelper queryHelper = holder.getQueryHelper();
		ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();

		JSONArray columns = queryHelper.getColumns();
		JSONArray operations = queryHelper.getOperations();
		JSONArray whereJSON = queryHelper.getWhereJSON();
		if(operations.size() == 2)
		{
			boolean isCorr = containsOnlyPossibleOperations(operations,new HashSet<>(Collections.singletonList("CORR")),-1);
			if(!isCorr)
			{
				return null;
			}
		}

		String operation=null;
		List<String> operationCols = new ArrayList<>();
		for (int i=0 ; i<operations.size() ; i++)
		{
			JSONObject obj = operations.getJSONObject(i);
			operationCols.add(obj.getString("on"));
			if(i==0)
			{
				operation = obj.getString("type");
				operation = mapOperationType(operation);
			}
		}

		List<String> cols = new ArrayList<>();
		for (int i=0 ; i<columns.size() ; i++)
		{
			cols.add(columns.getString(i));
		}
		InsightSuggestion insightSuggestion = new InsightSuggestion();
		insightSuggestion.addAggregatedOperation(operation);
		insightSuggestion.getCategoricalColumns().addAll(ZiaInsightUtils.getColumnIndicesByHeader(cols,tableDataHolder));
		insightSuggestion.getValueColumns().addAll(ZiaInsightUtils.getColumnIndicesByHeader(operationCols,tableDataHolder));
		insightSuggestion.setTitle(getNaturalString(holder.getQueryHelper().getQueryResponse()));
		Map<String,Object> metaData = insightSuggestion.getMetaData();
		metaData.put("where",whereJSON);
		return insightSuggestion;
	}

	/**
	 * Reads the naturalString object and then its naturalString string. Any exception, such as a
	 * missing key, a wrong type or a null response, yields "".
	 */
	public static String getNaturalString(JSONObject queryResponse)
	{
		String res = "";
		try {
			res = queryResponse.getJSONObject(FormulaResponseConst.NATURAL_STRING).getString(FormulaResponseConst.NATURAL_STRING);
		} catch (Exception ignored){ }
		return res;
	}

	/**
	 * Renders one where entry {comp, column, value} as a range and criterion pair, with "!="
	 * rewritten to the spreadsheet "<>". Every value, numeric or not, goes inside the quoted
	 * criterion.
	 */
	public static String mapConditionToFormulaString(JSONObject condition,ZiaTableDataHolder tableDataHolder)
	{
		StringBuilder builder = new StringBuilder();
		String operator = condition.getString("comp");
		String conditionCol = condition.getString("column");
		String conditionVal = condition.getString("value");
		if(operator.equals("!="))
		{
			operator = "<>";
		}
		String conditionColRange = ZiaInsightUtils.getRangeStringForColumns(Collections.singletonList(conditionCol),tableDataHolder,true);
		// Builds a criteria pair with ";" as the argument separator and the operator quoted
		// together with the value, its quotes doubled. For example, range A2:A10, comp ">" and
		// value 5 give A2:A10;">5".
		builder.append(conditionColRange).append(";").append("\"").append(operator).append(conditionVal.replace("\"", "\"\"")).append("\"");
		return builder.toString();
	}


	/**
	 * Renders one where entry as a direct comparison expression, such as A2:A10>5 or
	 * A2:A10="East". Numbers are detected with Double.parseDouble, so forms like "1e3" also stay
	 * unquoted.
	 */
	public static String mapConditionToFilterFormulaString(JSONObject condition,ZiaTableDataHolder tableDataHolder)
	{
		StringBuilder builder = new StringBuilder();
		String operator = condition.getString("comp");
		String conditionCol = condition.getString("column");
		String conditionVal = condition.getString("value");
		if(operator.equals("!="))
		{
			operator = "<>";
		}
		// Non-numeric values are quoted as text literals, their own quotes doubled
		try 
		{
			Double.parseDouble(conditionVal);
		} 
		catch (NumberFormatException e)
		{
			conditionVal = "\""+conditionVal.replace("\"", "\"\"")+"\"";
		}
		String conditionColRange = ZiaInsightUtils.getRangeStringForColumns(Collections.singletonList(conditionCol),tableDataHolder,true);
		builder.append(conditionColRange).append(operator).append(conditionVal);
		return builder.toString();
	}
}
