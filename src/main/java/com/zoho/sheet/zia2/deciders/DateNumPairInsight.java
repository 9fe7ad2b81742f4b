/*
 * Adds at most one two-dimensional date chart to the date-number suggestions: a column chart that
 * sums a numeric column per date group, split by a categorical column. analyze gathers its inputs
 * from the decision holder and proceeds only when a best date column is known, date-number
 * suggestions already exist and a categorical column is recommended. It derives the date grouping
 * from the best date column. getDateNum2dSuggestions then picks the first categorical column whose
 * group count, combined with the date groups, stays under the aggregation constraint, and
 * getDateNum2dChart builds the suggestion.
 */
package com.zoho.sheet.zia2.deciders;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaInsightUtils;
import com.zoho.sheet.zia2.utils.ZiaInsightWeightage;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightConstraints;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DateNumPairInsight implements ZiaDecider {

    /**
     * Caps all categorical columns together, because both loops share one counter.
     */
    private static final int DATE_2D_LIMIT = 1;

    @Override
    public void analyze(ZiaHolder holder) {
        InsightDecisionHolder decisionHolder = holder.getInsightDecisionHolder();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        ZiaColumnDataHolder bestDateCol = decisionHolder.getBestDateCol();
        InsightConstraints insightConstraints = decisionHolder.getInsightProperties().getConstraints();
        Map<ZiaConstants.InsightCombination, List<ZiaCombinationVO>> insightCombinationMap = decisionHolder.getInsightCombinationMap();
        List<ZiaCombinationVO> dateNumCombinations = insightCombinationMap.get(ZiaConstants.InsightCombination.DATE_TO_NUM);
        List<String> categoricalColumns = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.CATEGORICAL);
        List<InsightSuggestion> dateNumSuggestions = decisionHolder.getDateNumSuggestions();
        int weightage = decisionHolder.getInsightProperties().getWeightage(ZiaInsightWeightage.Operation.DATE_NUM_2D);

        // An empty date-number list also skips this step, so it only adds to an existing list and
        // never starts one.
        if (Objects.nonNull(bestDateCol) && !dateNumSuggestions.isEmpty() && !categoricalColumns.isEmpty()) {
            // The grouping for the chart comes from the best date column alone, not from the
            // numeric column of the chosen pair.
            DateColumnInsight.ZiaDateColumnProps dateColumnProps = new DateColumnInsight.ZiaDateColumnProps(bestDateCol);
            ZiaConstants.ZiaDateAggregationType chartGrouping = dateColumnProps.getChartGrouping();
            dateNumSuggestions.addAll(getDateNum2dSuggestions(decisionHolder, dateNumCombinations, bestDateCol, chartGrouping, tableDataHolder, insightConstraints, categoricalColumns, weightage));
        }
    }

    private List<InsightSuggestion> getDateNum2dSuggestions(InsightDecisionHolder decisionHolder, List<ZiaCombinationVO> dateNumCombinations, ZiaColumnDataHolder bestDateCol, ZiaConstants.ZiaDateAggregationType chartGrouping, ZiaTableDataHolder tableDataHolder, InsightConstraints insightConstraints, List<String> categoricalColumns, int weightage) {
        List<InsightSuggestion> dateNum2dSuggestions = new ArrayList<>();
        int childUniqueCountForAgg = insightConstraints.getChildUniqueCountForAgg();
        // Counts suggestions added; once it reaches DATE_2D_LIMIT, the inner loop ends at once for
        // every remaining categorical column.
        int count = 0;
        for (String catColumn : categoricalColumns) {
            if (!ZiaInsightUtils.isIrrelevantColumn(catColumn)) {
                // Only col2 of each pair is used, as the numeric column; the date side is always
                // bestDateCol.
                for (int i = 0; i < dateNumCombinations.size() && count < DATE_2D_LIMIT; i++) {
                    ZiaCombinationVO dateNumCombo = dateNumCombinations.get(i);
                    Map<String, Integer> numberOfDays = decisionHolder.getNumberOfDays();
                    // The date group count is derived from the number of days recorded for the
                    // best date column, not counted from its cells.
                    int dateColUniqueCount = ZiaInsightUtils.getUniquesValuesForDays(numberOfDays.get(bestDateCol.getHeaderName()));
                    ZiaColumnDataHolder catColHolder = tableDataHolder.getColumnDataHolderByHeader(catColumn);
                    int catColUniqueCount = catColHolder.getUniqueValuesCount(true);
                    // The test does not depend on the pair, so for a qualifying categorical column
                    // the first pair wins. Example: 12 date groups times 5 categories gives 60;
                    // with a limit of 100 the chart is added, with a limit of 50 every pair fails
                    // and the next categorical column is tried.
                    if (dateColUniqueCount * catColUniqueCount < childUniqueCountForAgg) {
                        dateNum2dSuggestions.add(getDateNum2dChart(bestDateCol.getColumnIndex(), dateNumCombo.getCol2(), catColHolder.getColumnIndex(), chartGrouping, tableDataHolder, weightage));
                        count++;
                    }
                }
            }
        }
        return dateNum2dSuggestions;
    }

    /**
     * Builds a column chart that sums the numeric column per date group, with the categorical
     * column as the split and a legend shown; the title joins the grouping name, "Sum" and the
     * categorical and numeric headers.
     */
    private InsightSuggestion getDateNum2dChart(int bestDateCol, int numCol, int catCol, ZiaConstants.ZiaDateAggregationType chartGrouping, ZiaTableDataHolder tableDataHolder, int weightage) {
        InsightSuggestion suggestion = new InsightSuggestion();
        suggestion.setDateGrouping(chartGrouping);
        suggestion.setChartType(ZiaConstants.ZiaChartType.DATE_AGGREGATED);
        suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.COLUMN);
        suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
        suggestion.getDateColumns().add(bestDateCol);
        suggestion.getCategoricalColumns().add(catCol);
        suggestion.getValueColumns().add(numCol);
        suggestion.setWeightage(weightage);
        suggestion.addAggregatedOperation("SUM");
        // The headers are looked up from the column indexes just stored on the suggestion, so the
        // title must be built after those lists are filled.
        String title = ZiaInsightUtils.getTitle(ZiaInsightUtils.getGroupingTitle(chartGrouping) + " Sum ", ZiaInsightUtils.getColumnHeadersFromRanges(suggestion.getCategoricalColumns(), tableDataHolder), ZiaInsightUtils.getColumnHeadersFromRanges(suggestion.getValueColumns(), tableDataHolder));
        suggestion.setTitle(title);
        suggestion.setLegendReq(true);
        return suggestion;
    }

}
