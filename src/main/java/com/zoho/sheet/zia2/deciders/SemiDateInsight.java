/*
 * Adds year-grouped SUM line-chart suggestions for the first semi-date column to the decision
 * holder's date-numeric suggestions. It does so only when the recommended columns include
 * semi-date columns and no date columns. analyze picks a chart limit from the data set nature and
 * hands off to getSemiDateSuggestions. That method decides which numeric columns get a chart from
 * the first num-to-num combination, the skewness values and how often the semi-date column
 * repeats. Every chart is built by getSemiDateChart and titled by getTitle, and generateClubChart
 * adds one multi-column chart for numeric columns left over.
 */
package com.zoho.sheet.zia2.deciders;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.interfaces.ZiaNLHelper;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaInsightUtils;
import com.zoho.sheet.zia2.utils.ZiaInsightWeightage;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightConstraints;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightProperties;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds no state, so each analyze call works only from the holder it receives.
 */
public class SemiDateInsight implements ZiaDecider{

    @Override
    public void analyze(ZiaHolder holder) {

        ZiaNLHelper nlHelper = holder.getNlHelper();
        InsightDecisionHolder decisionHolder = holder.getInsightDecisionHolder();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();

        InsightProperties insightProperties = decisionHolder.getInsightProperties();
        List<InsightSuggestion> dateNumSuggestions = decisionHolder.getDateNumSuggestions();

        List<String> semiDateCols = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.SEMIDATE);
        List<String> dateCols = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.DATE);
        // Three charts are allowed only for a highly numerical data set with no categorical
        // column; any other case gets one, which later selects the single-skewed-column path
        // instead of the two-columns-plus-skewness path.
        int limit = (insightProperties.getDataSetNature() == ZiaConstants.DataSetNature.HIGHLY_NUMERICAL) && !insightProperties.isCatColPresent() ? 3 : 1;
        // A recommended date column takes precedence, so semi-date charts are skipped whenever any
        // date column exists; new suggestions are appended after those already in the list.
        if (!semiDateCols.isEmpty() && dateCols.isEmpty()) {
            dateNumSuggestions.addAll(getSemiDateSuggestions(tableDataHolder, decisionHolder, nlHelper, limit, semiDateCols));
        }
    }

    private List<InsightSuggestion> getSemiDateSuggestions(ZiaTableDataHolder tableDataHolder, InsightDecisionHolder decisionHolder,
                                                           ZiaNLHelper ziaNLHelper, int limit, List<String> semiDateCols) {
        List<ZiaCombinationVO> numNumCombinations = decisionHolder.getInsightCombinationMap().get(ZiaConstants.InsightCombination.NUM_TO_NUM);
        List<String> numericalColumns = decisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.NUMERICAL);
        // Only the first semi-date column is charted; any further semi-date columns are ignored.
        ZiaColumnDataHolder semiDateHolder = tableDataHolder.getColumnDataHolderByHeader(semiDateCols.get(0));
        InsightProperties insightProperties = decisionHolder.getInsightProperties();
        int dateNumWeight = insightProperties.getWeightage(ZiaInsightWeightage.Operation.DATE_NUM_SUM);
        int dateMoreNumWeight = insightProperties.getWeightage(ZiaInsightWeightage.Operation.DATE_MORE_NUM);
        InsightConstraints constraints = insightProperties.getConstraints();
        int maxUniqueValuesAllowed = constraints.getParentUniqueCountForAgg();
        int semiDateUniqueValues = semiDateHolder.getUniqueValuesCount(true);
        int rowSize = tableDataHolder.getRowSize();
        int semiDateColumnIndex = semiDateHolder.getColumnIndex();
        HashSet<String> suggestedCols = new HashSet<>();
        List<InsightSuggestion> insightSuggestions = new ArrayList<>();
        // True when every row has its own semi-date value; this changes the title form and is the
        // only case in which a club chart is built.
        boolean purelyUnique = rowSize == semiDateUniqueValues;
        if (numericalColumns.isEmpty()) {
            return insightSuggestions;
        }
        // The column must repeat enough to be grouped, at most the aggregation parent limit and at
        // most half the rows; for example, 40 unique values in 100 rows passes at 40 percent while
        // 60 fails, and a column unique in every row is also accepted.
        if ((semiDateUniqueValues <= maxUniqueValuesAllowed && isValidUniqueCount(semiDateUniqueValues, rowSize)) || semiDateUniqueValues == rowSize) {
            // With exactly one numeric column it is charted directly; the combination block below
            // can still add more charts.
            if (numericalColumns.size() == 1) {
                ZiaColumnDataHolder numCol = tableDataHolder.getColumnDataHolderByHeader(numericalColumns.get(0));
                int numColIndex = numCol.getColumnIndex();
                InsightSuggestion suggestion = getSemiDateChart(semiDateColumnIndex, Collections.singletonList(numColIndex), dateNumWeight, false, tableDataHolder, purelyUnique);
                insightSuggestions.add(suggestion);
            }
            if(!numNumCombinations.isEmpty()) {
                ZiaCombinationVO numCombo = numNumCombinations.get(0);
                // limit is either 3 or 1, so this branch is the three-chart case.
                if (limit != 1) {
                    int col1 = numCombo.getCol1();
                    int col2 = numCombo.getCol2();
                    int[] cols = {col1, col2};
                    // Both columns of the top num-to-num combination get their own chart.
                    for (int i = 0; i < 2; i++) {
                        InsightSuggestion suggestion = getSemiDateChart(semiDateColumnIndex, Collections.singletonList(cols[i]), dateNumWeight, false, tableDataHolder, purelyUnique);
                        insightSuggestions.add(suggestion);
                    }
                    // Skewness for each numeric column is copied into a map and sorted ascending,
                    // so the least skewed columns are offered first.
                    Map<String, Double> skewnessQuotient = ziaNLHelper.getCodeGenerator().getSkewnessQuotient();
                    Map<String, Double> skewnessMap = new HashMap<>();
                    for (String numCol : numericalColumns) {
                        skewnessMap.put(numCol, skewnessQuotient.get(numCol));
                    }
                    skewnessMap = sortMap(skewnessMap, true);
                    Set<String> skewnessKey = skewnessMap.keySet();
                    String[] skewnessArray = skewnessKey.toArray(new String[skewnessKey.size()]);
                    String col1Name = numCombo.getCol1Name();
                    String col2Name = numCombo.getCol2Name();
                    // Recording the combination columns keeps them out of both the skewness loop
                    // below and the club chart.
                    suggestedCols.add(col1Name);
                    suggestedCols.add(col2Name);
                    int count = 0;
                    for (String col : skewnessArray) {
                        if (!Objects.equals(col1Name, col) && !Objects.equals(col2Name, col) && !Double.isNaN(skewnessQuotient.get(col))) {
                            InsightSuggestion suggestion = getSemiDateChart(semiDateColumnIndex, Collections.singletonList(tableDataHolder.getColumnDataHolderByHeader(col).getColumnIndex()), dateNumWeight, false, tableDataHolder, purelyUnique);
                            String title = getTitle(suggestion, tableDataHolder, purelyUnique);
                            suggestion.setTitle(title);
                            insightSuggestions.add(suggestion);
                            suggestedCols.add(col);
                            count++;
                        }
                        // With limit 3 this stops after the first eligible column, giving two
                        // combination charts plus one skewness chart; columns whose skewness is
                        // NaN are passed over without counting.
                        if (count >= limit - 2) {
                            break;
                        }
                    }
                    // Numeric columns beyond the limit decide the club chart; for example, 7
                    // numeric columns with limit 3 leave 4, enough for one, while 4 columns leave
                    // 1, so none is added.
                    int extraChartCount = numericalColumns.size() - limit;
                    if (extraChartCount >= 2 && insightProperties.getDataSetNature() != ZiaConstants.DataSetNature.HIGHLY_CATEGORICAL) {
                        insightSuggestions.addAll(generateClubChart(purelyUnique, numericalColumns, suggestedCols, extraChartCount, tableDataHolder, semiDateColumnIndex, dateMoreNumWeight));
                    }
                    return insightSuggestions;
                }
                // In the one-chart case only the combination column that getHighlySkewedColumn
                // picks from the skewness map is charted.
                Map<String, Double> skewnessQuotient = ziaNLHelper.getCodeGenerator().getSkewnessQuotient();
                int numCol = numCombo.getHighlySkewedColumn(skewnessQuotient);
                InsightSuggestion suggestion = getSemiDateChart(semiDateColumnIndex, Collections.singletonList(numCol), dateNumWeight, false, tableDataHolder, purelyUnique);
                insightSuggestions.add(suggestion);
            }
        }
        return insightSuggestions;
    }

    private List<InsightSuggestion> generateClubChart(boolean isPurelyUnique, List<String> numericalColumns,
                                                      HashSet<String> suggestedCols, int extraChartCount,
                                                      ZiaTableDataHolder tableDataHolder, int semiDateColumnIndex, int dateMoreNumWeight) {
        List<InsightSuggestion> suggestionList = new ArrayList<>();
        List<Integer> numCols = new ArrayList<>();
        int count = 0;
        // At most four leftover columns go into the club chart, taken in numericalColumns order.
        int limit = Math.min(extraChartCount, 4);
        // A club chart is built only when every row has its own semi-date value; otherwise the
        // list comes back empty.
        if (isPurelyUnique) {
            for (String numCol : numericalColumns) {
                if (!suggestedCols.contains(numCol)) {
                    int colIndex = tableDataHolder.getColumnDataHolderByHeader(numCol).getColumnIndex();
                    numCols.add(colIndex);
                    count++;
                }
                // The check runs after each column, so the loop stops as soon as the limit is met
                // even if more unsuggested columns remain.
                if (count >= limit) {
                    break;
                }
            }
            // ZiaInsightUtils decides log scale for the combined series from the chosen columns'
            // data.
            boolean isLogScaleReq = ZiaInsightUtils.isLogScaleReq(numCols, tableDataHolder);
            suggestionList.add(getSemiDateChart(semiDateColumnIndex, numCols, dateMoreNumWeight, isLogScaleReq, tableDataHolder, true));
            return suggestionList;
        }
        return suggestionList;
    }

    /**
     * Builds a date-aggregated line chart that sums every value column per year of the given date
     * column, passing weightage and log-scale flag through; the title comes from the value column
     * headers.
     */
    private InsightSuggestion getSemiDateChart(int dateColumnIndex, List<Integer> numCols, int weightage, boolean isLogScaleReq, ZiaTableDataHolder tableDataHolder, boolean purelyUnique) {
        InsightSuggestion suggestion = new InsightSuggestion();
        suggestion.setDateGrouping(ZiaConstants.ZiaDateAggregationType.YEAR);
        suggestion.setChartType(ZiaConstants.ZiaChartType.DATE_AGGREGATED);
        suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.LINE);
        suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
        suggestion.getDateColumns().add(dateColumnIndex);
        for (int numIndex : numCols) {
            suggestion.getValueColumns().add(numIndex);
        }
        suggestion.setWeightage(weightage);
        suggestion.setLogScaleReq(isLogScaleReq);
        suggestion.addAggregatedOperation("SUM");
        String title = getTitle(suggestion, tableDataHolder, purelyUnique);
        suggestion.setTitle(title);
        return suggestion;
    }

    private boolean isValidUniqueCount(int semiDateUniqueValues, int rowSize) {
        // Double division keeps the fraction, e.g. 3 of 7 rows gives about 42.9; with zero rows
        // the result is NaN or infinity and the check fails.
        double uniqueness = ((double) semiDateUniqueValues / rowSize) * 100;
        return uniqueness <= 50;
    }


    private String getTitle(InsightSuggestion suggestion, ZiaTableDataHolder tableDataHolder, boolean isPurelyUnique) {
        // Purely unique semi-dates use the five-argument title form; other cases append " Sum" to
        // the year grouping title and use the three-argument form.
        if (isPurelyUnique) {
            return ZiaInsightUtils.getTitle(ZiaInsightUtils.getGroupingTitle(ZiaConstants.ZiaDateAggregationType.YEAR), Collections.emptyList(), ZiaInsightUtils.getColumnHeadersFromRanges(suggestion.getValueColumns(), tableDataHolder), false, true);
        } else {
            return ZiaInsightUtils.getTitle(ZiaInsightUtils.getGroupingTitle(ZiaConstants.ZiaDateAggregationType.YEAR) + " Sum", Collections.emptyList(), ZiaInsightUtils.getColumnHeadersFromRanges(suggestion.getValueColumns(), tableDataHolder));
        }
    }

    // function to sort hashmap by values
    private Map<String, Double> sortMap(Map<String, Double> columnMap, boolean order) {
        // Entries are copied to a list because a map cannot be sorted in place.
        List<Map.Entry<String, Double>> list = new LinkedList<>(columnMap.entrySet());

        // Sort the list
        if (order) {
            // true sorts ascending by value, false descending.
            list.sort(Map.Entry.comparingByValue());
        } else {
            list.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));
        }

        // put data from sorted list to hashmap
        HashMap<String, Double> sortedMap = new LinkedHashMap<>();
        // A LinkedHashMap keeps insertion order, so iterating the result follows the sorted order.
        for (Map.Entry<String, Double> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }
        return sortedMap;
    }

}
