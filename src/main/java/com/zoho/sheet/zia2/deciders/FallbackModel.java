/*
 * Proposes plain category-number charts as a fallback when every recommended categorical column
 * has a unique-value count equal to the row count, so each label marks exactly one row. analyze
 * checks that condition with isAllColPurelyUnique. generateNormalChart then pairs the i-th
 * categorical column with the i-th numeric column, one chart per pair up to a limit.
 * generateClubChart puts up to four numeric columns against the first categorical column in one
 * chart. Limits are higher for tables of five rows or fewer and lower when date or semi-date
 * columns exist; all results are appended to the decision holder's category-number list.
 */
package com.zoho.sheet.zia2.deciders;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaInsightUtils;
import com.zoho.sheet.zia2.utils.ZiaInsightWeightage;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightProperties;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FallbackModel implements ZiaDecider {

    @Override
    public void analyze(ZiaHolder holder) {
        InsightDecisionHolder insightDecisionHolder = holder.getInsightDecisionHolder();
        List<String> catCols = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.CATEGORICAL);
        List<String> numCols = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.NUMERICAL);
        List<String> dateCols = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.DATE);
        List<String> semiDateCols = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.SEMIDATE);

        List<InsightSuggestion> catNumSuggestions = insightDecisionHolder.getCatNumSuggestions();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        int rowSize = tableDataHolder.getRowSize();

        InsightProperties properties = insightDecisionHolder.getInsightProperties();
        int normalChartWeight = properties.getWeightage(ZiaInsightWeightage.Operation.CAT_NUM_NORMAL);
        int clubChartWeight = properties.getWeightage(ZiaInsightWeightage.Operation.DATE_MORE_NUM);

        if (isAllColPurelyUnique(catCols, tableDataHolder, rowSize)) {
            if (dateCols.isEmpty() && semiDateCols.isEmpty()) {
                // Example: a 5-row table without dates gets up to 4 pair charts and a 6-row table
                // up to 3, followed by the combined chart when two or more numeric columns exist.
                int limit = rowSize <= 5 ? 4 : 3;
                catNumSuggestions.addAll(generateNormalChart(catCols, numCols, limit, tableDataHolder, normalChartWeight));

                if (numCols.size() > 1)
                    catNumSuggestions.add(generateClubChart(catCols, numCols, tableDataHolder, clubChartWeight));
            } else {
                // With date or semi-date columns present, the pair charts drop to 2 for five rows
                // or fewer and to 1 otherwise.
                int limit = rowSize <= 5 ? 2 : 1;
                catNumSuggestions.addAll(generateNormalChart(catCols, numCols, limit, tableDataHolder, normalChartWeight));

                // Equivalent to having no date columns or at most two numeric columns. Semi-date
                // columns alone do not block the combined chart, which needs two numeric columns.
                if (numCols.size() > 1 && (dateCols.isEmpty() || (!dateCols.isEmpty() && numCols.size() <= 2)))
                    catNumSuggestions.add(generateClubChart(catCols, numCols, tableDataHolder, clubChartWeight));
            }
        }
    }

    /**
     * With zero or one numeric column the returned suggestion has no columns, type or title set,
     * so callers ask for it only with two or more numeric columns.
     */
    private InsightSuggestion generateClubChart(List<String> catCols, List<String> numCols, ZiaTableDataHolder tableDataHolder, int clubChartWeight) {
        InsightSuggestion suggestion = new InsightSuggestion();
        if (!numCols.isEmpty()) {
            if (numCols.size() != 1) {
                // Only the first categorical column is charted here; the others are ignored.
                ZiaColumnDataHolder bestCatCol = tableDataHolder.getColumnDataHolderByHeader(catCols.get(0));

                // Caps the chart at four value columns; the sublist only replaces the local
                // reference, so the caller's list keeps all its columns.
                if (numCols.size() > 4) numCols = numCols.subList(0, 4);
                List<Integer> numColsIndex = new ArrayList<>();
                for (String numColName : numCols)
                    numColsIndex.add(tableDataHolder.getColumnDataHolderByHeader(numColName).getColumnIndex());

                boolean isLogScaleReq = ZiaInsightUtils.isLogScaleReq(numColsIndex, tableDataHolder);
                suggestion.getCategoricalColumns().add(bestCatCol.getColumnIndex());
                suggestion.getValueColumns().addAll(numColsIndex);
                suggestion.setChartType(ZiaConstants.ZiaChartType.NORMAL);
                suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
                suggestion.setWeightage(clubChartWeight);
                suggestion.setTitle(ZiaInsightUtils.getTitle(" ", Collections.singletonList(bestCatCol.getHeaderName()), numCols, false, true));
                suggestion.setLogScaleReq(isLogScaleReq);
                // Up to three value columns show as columns; exactly four, the cap, switch to a
                // line chart.
                suggestion.setVisualizationType(numColsIndex.size() <= 3 ? ZiaConstants.ZiaChartVisualizationType.COLUMN : ZiaConstants.ZiaChartVisualizationType.LINE);
            }
        }
        return suggestion;
    }

    private List<InsightSuggestion> generateNormalChart(List<String> catCols, List<String> numCols, int limit, ZiaTableDataHolder tableDataHolder, int weightage) {
        List<InsightSuggestion> suggestionList = new ArrayList<>();
        // Pairs are made by position, limited by the smallest of the three counts. Example: a
        // limit of 3 with two categorical and five numeric columns gives two charts, cat0 with
        // num0 and cat1 with num1.
        int n = Math.min(Math.min(limit, catCols.size()), numCols.size());
        for (int i = 0; i < n; i++) {
            ZiaColumnDataHolder catColHolder = tableDataHolder.getColumnDataHolderByHeader(catCols.get(i));
            ZiaColumnDataHolder numColHolder = tableDataHolder.getColumnDataHolderByHeader(numCols.get(i));
            InsightSuggestion suggestion = new InsightSuggestion();
            suggestion.getCategoricalColumns().add(catColHolder.getColumnIndex());
            suggestion.getValueColumns().add(numColHolder.getColumnIndex());
            suggestion.setChartType(ZiaConstants.ZiaChartType.NORMAL);
            suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
            suggestion.setWeightage(weightage);
            suggestion.setTitle(ZiaInsightUtils.getTitle(" ", Collections.singletonList(catColHolder.getHeaderName()), Collections.singletonList(numColHolder.getHeaderName()), true, true));
            // The log-scale test uses every numeric column, not only the paired one, so each chart
            // in the list gets the same result.
            List<Integer> numColIndexes = new ArrayList<>();
            for (String col : numCols)
                numColIndexes.add(tableDataHolder.getColumnDataHolderByHeader(col).getColumnIndex());
            if (ZiaInsightUtils.isLogScaleReq(numColIndexes, tableDataHolder))
                suggestion.setLogScaleReq(true);
            suggestionList.add(suggestion);
        }
        return suggestionList;
    }

    private boolean isAllColPurelyUnique(List<String> catCols, ZiaTableDataHolder tableDataHolder, int rowSize) {
        // With no categorical column, no fallback charts are made at all.
        if (catCols.isEmpty()) return false;
        for (String col : catCols) {
            ZiaColumnDataHolder column = tableDataHolder.getColumnDataHolderByHeader(col);
            // Any column whose unique count differs from the row count fails the whole check, for
            // example 8 unique labels in 10 rows.
            if (column.getUniqueValuesCount(true) != rowSize)
                return false;
        }
        return true;
    }
}
