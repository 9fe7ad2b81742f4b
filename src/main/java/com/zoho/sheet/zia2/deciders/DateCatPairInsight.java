/*
 * Suggests at most one chart that counts rows per date bucket and per category, and only when the
 * decision holder recommends no numerical columns. analyze reads the recommended column lists, day
 * counts and best date column from the holder. It then pairs either that best date column or the
 * first semi-date column with one categorical column picked by getMinUniqueCatCol, and appends the
 * result to the holder's date-category suggestion list. The highestDateCol field is set in analyze
 * and read by getDateCatSummation, so analyze must run before it. Exceptions inside either
 * summation method are logged, and no suggestion is added.
 */
package com.zoho.sheet.zia2.deciders;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaInsightUtils;
import com.zoho.sheet.zia2.utils.ZiaInsightWeightage;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightConstraints;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightProperties;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DateCatPairInsight implements ZiaDecider {

    private final Logger logger = Logger.getLogger(DateCatPairInsight.class.getName());
    /**
     * Holds the best date column of the current analyze call. getDateCatSummation reads it instead
     * of taking it as a parameter.
     */
    private ZiaColumnDataHolder highestDateCol;

    @Override
    public void analyze(ZiaHolder holder) {
        InsightDecisionHolder decisionHolder = holder.getInsightDecisionHolder();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        InsightProperties insightProperties = decisionHolder.getInsightProperties();

        List<String> catColumns = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.CATEGORICAL);
        List<String> numColumns = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.NUMERICAL);
        List<String> semiDateColumns = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.SEMIDATE);

        InsightConstraints constraints = insightProperties.getConstraints();
        Map<String, Integer> numberOfDays = decisionHolder.getNumberOfDays();
        highestDateCol = decisionHolder.getBestDateCol();
        List<InsightSuggestion> dateCatSuggestions = decisionHolder.getDateCatSuggestions();
        // Every suggestion from this decider gets this single DATE_CAT_COUNT weight.
        int weightage = insightProperties.getWeightage(ZiaInsightWeightage.Operation.DATE_CAT_COUNT);

        // Proper date columns take precedence; semi-date columns are used only when no day counts are known.
        if (numColumns.isEmpty() && numberOfDays.size() != 0) {
            // Both branches require an empty numerical list, so a table with any recommended
            // numerical column gets nothing from this decider.
            dateCatSuggestions.addAll(getDateCatSummation(catColumns
                    , tableDataHolder, numberOfDays, constraints, weightage));
        } else if(numColumns.isEmpty() && !semiDateColumns.isEmpty()){
            dateCatSuggestions.addAll(getSemiDateSummation(semiDateColumns, catColumns, tableDataHolder, constraints, weightage));
        }

    }

    private List<InsightSuggestion> getSemiDateSummation(
            List<String> semiDateColumns, List<String> catColumns, ZiaTableDataHolder tableDataHolder,
            InsightConstraints constraints, int weightage) {
        List<InsightSuggestion> suggestions = new ArrayList<>();
        // Returning early on an empty list also keeps catColumns.get(0) in getMinUniqueCatCol from
        // failing.
        if (catColumns.isEmpty())
            return suggestions;
        try {
            ZiaColumnDataHolder dateCol = tableDataHolder.getColumnDataHolderByHeader(semiDateColumns.get(0));
            // The semi-date column's own distinct count is the date-side factor in the cardinality
            // test of getMinUniqueCatCol.
            int dateColUniqueValues = dateCol.getUniqueValuesCount(true);
            ZiaColumnDataHolder minCatCol = getMinUniqueCatCol(catColumns, tableDataHolder, constraints, dateColUniqueValues);
            // Semi-date pairs are always grouped by year, while proper date columns take their
            // grouping from ZiaDateColumnProps.
            ZiaConstants.ZiaDateAggregationType chartGrouping = ZiaConstants.ZiaDateAggregationType.YEAR;

            int datColIndex = dateCol.getColumnIndex();
            int catColIndex = minCatCol.getColumnIndex();
            suggestions.add(getInsightSuggestionObj(datColIndex, catColIndex, chartGrouping, tableDataHolder, weightage, minCatCol.getUniqueValuesCount(true)));
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred in date cat column insight >>> ", e);
        }
        return suggestions;
    }

    private List<InsightSuggestion> getDateCatSummation(List<String> catColumns,
                                                        ZiaTableDataHolder tableDataHolder, Map<String, Integer> numberOfDays, InsightConstraints constraints,
                                                        int weightage) {
        List<InsightSuggestion> suggestions = new ArrayList<>();
        if (catColumns.isEmpty())
            return suggestions;

        try {
            // The recorded day count of the best date column is turned into a unique-value figure
            // for the same product test used for semi-dates.
            int dateColUniqueValues = ZiaInsightUtils.getUniquesValuesForDays(numberOfDays.get(highestDateCol.getHeaderName()));
            ZiaColumnDataHolder minCatCol = getMinUniqueCatCol(catColumns, tableDataHolder, constraints, dateColUniqueValues);
            DateColumnInsight.ZiaDateColumnProps dateColumnProps = new DateColumnInsight.ZiaDateColumnProps(highestDateCol);
            ZiaConstants.ZiaDateAggregationType chartGrouping = dateColumnProps.getChartGrouping();

            int datColIndex = highestDateCol.getColumnIndex();
            int catColIndex = minCatCol.getColumnIndex();
            suggestions.add(getInsightSuggestionObj(datColIndex, catColIndex, chartGrouping, tableDataHolder, weightage, minCatCol.getUniqueValuesCount(true)));
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occurred in date cat column insight >>> ", e);
        }
        return suggestions;
    }

    /**
     * Returns the first categorical column, in list order, that is not irrelevant, has more than
     * one distinct value, and whose product with dateColUniqueValues is below
     * childUniqueCountForAgg. With 12 date values and a limit of 100, a column with 5 values gives
     * 60 and is taken, while one with 10 gives 120 and is skipped. If no column passes, the first
     * column is returned untested.
     */
    private ZiaColumnDataHolder getMinUniqueCatCol(List<String> catColumns,
                                                   ZiaTableDataHolder tableDataHolder, InsightConstraints constraints,
                                                   int dateColUniqueValues) {
        ZiaColumnDataHolder minCatCol = tableDataHolder.getColumnDataHolderByHeader(catColumns.get(0));
        int childUniqueCountForAgg = constraints.getChildUniqueCountForAgg();

        for (String columnName : catColumns) {
            // Each column is looked up again when accepted, so a header that is not found surfaces
            // as an exception in the caller's try.
            int catColUniqueValues = tableDataHolder.getColumnDataHolderByHeader(columnName).getUniqueValuesCount(true);
            if (!ZiaInsightUtils.isIrrelevantColumn(columnName)
                    && catColUniqueValues > 1 && dateColUniqueValues * catColUniqueValues < childUniqueCountForAgg) {
                minCatCol = tableDataHolder.getColumnDataHolderByHeader(columnName);
                break;
            }
        }
        return minCatCol;
    }

    /**
     * Builds a date-aggregated COUNT chart. The category index serves as both the categorical and
     * the value column, because rows are counted per category rather than summed.
     */
    private InsightSuggestion getInsightSuggestionObj(int datColIndex, int catColIndex,
                                                      ZiaConstants.ZiaDateAggregationType chartGrouping, ZiaTableDataHolder tableDataHolder, int weightage, int uniqueValuesCount) {
        InsightSuggestion suggestion = new InsightSuggestion();

        suggestion.setDateGrouping(chartGrouping);
        suggestion.setChartType(ZiaConstants.ZiaChartType.DATE_AGGREGATED);
        // A stacked column is chosen only for a category with exactly two distinct values; any
        // other count gets a plain column chart.
        if(isSuitableForStackColumn(uniqueValuesCount)){
            suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.STACKED_COL);
        } else {
            suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.COLUMN);
        }
        suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
        suggestion.getDateColumns().add(datColIndex);
        suggestion.getCategoricalColumns().add(catColIndex);
        suggestion.getValueColumns().add(catColIndex);
        suggestion.setWeightage(weightage);
        suggestion.addAggregatedOperation("COUNT");

        // The title joins the grouping's title and " Count " with the headers of the value
        // columns, which here is only the category column header.
        String title = ZiaInsightUtils.getTitle(ZiaInsightUtils.getGroupingTitle(chartGrouping) + " Count ", Collections.emptyList(),
                ZiaInsightUtils.getColumnHeadersFromRanges(suggestion.getValueColumns(), tableDataHolder));
        suggestion.setTitle(title);

        return suggestion;
    }

    private boolean isSuitableForStackColumn(int uniqueValuesCount){
        // Only a count of exactly 2 passes, so 1 or 3 both fall back to a plain column chart.
        return uniqueValuesCount == 2;
    }
}
