/*
 * Builds chart suggestions from the numeric columns: scatter charts for number pairs and histogram
 * or line charts for single columns. analyze derives a flag that allows more charts for small and
 * very small data sets, then adds the results of correlationAnalysis and singleColumnSuggestion to
 * the decision holder's number-column list, in that order. correlationAnalysis walks the
 * number-to-number pairs in their given order. singleColumnSuggestion picks a priority column,
 * charts it through generateInsightForMostPriorityColumn and may add up to two more line charts
 * through generateExtraChart. Categorical, date and semi-date columns each cut down what is
 * produced.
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
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightProperties;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NumberColumnInsight implements ZiaDecider {

    /**
     * Scatter-chart cap used whenever the data set is not small or a categorical column exists.
     */
    private static final int CORR_SUGG_LIMIT = 1;

    @Override
    public void analyze(ZiaHolder holder) {
        InsightDecisionHolder insightDecisionHolder = holder.getInsightDecisionHolder();
        List<ZiaCombinationVO> numNumCombinations = insightDecisionHolder.getInsightCombinationMap().get(ZiaConstants.InsightCombination.NUM_TO_NUM);
        List<String> numericalColumns = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.NUMERICAL);
        List<String> categoricalColumns = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.CATEGORICAL);
        List<String> dateColumns = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.DATE);
        List<String> semiDateColumns = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.SEMIDATE);
        InsightProperties insightProperties = insightDecisionHolder.getInsightProperties();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        List<InsightSuggestion> numberColumnSuggestions = insightDecisionHolder.getNumberColumnSuggestions();
        ZiaConstants.DataSetSize dataSetSize = insightProperties.getDataSetSize();
        // Set only for SMALL and VERY_SMALL sizes; it raises the scatter limit and lets weak pairs
        // and extra line charts through.
        boolean includeMoreNumberInsight = dataSetSize == ZiaConstants.DataSetSize.SMALL || dataSetSize == ZiaConstants.DataSetSize.VERY_SMALL;
        boolean hasCategoricalCol = !categoricalColumns.isEmpty();
        boolean hasDateCol = !dateColumns.isEmpty();
        boolean hasSemiDate = !semiDateColumns.isEmpty();

        numberColumnSuggestions.addAll(correlationAnalysis(numNumCombinations, tableDataHolder, includeMoreNumberInsight, hasCategoricalCol, insightProperties.getWeightage(ZiaInsightWeightage.Operation.NUM_NUM)));
        numberColumnSuggestions.addAll(singleColumnSuggestion(numericalColumns, numNumCombinations, tableDataHolder, holder.getNlHelper(), insightProperties, hasCategoricalCol, includeMoreNumberInsight, hasSemiDate, hasDateCol));
    }

    private List<InsightSuggestion> correlationAnalysis(List<ZiaCombinationVO> numNumCombinations, ZiaTableDataHolder tableDataHolder, boolean includeMoreNumberInsight, boolean hasCategoricalCol, int weightage) {
        List<InsightSuggestion> insightSuggestions = new ArrayList<>();
        final int size = numNumCombinations.size();
        // Example: a small data set without categorical columns allows 3 scatter charts; every
        // other case allows 1.
        int limit = includeMoreNumberInsight && !hasCategoricalCol ? 3 : CORR_SUGG_LIMIT;
        for (int i = 0; i < size && insightSuggestions.size() < limit; i++) {
            ZiaCombinationVO combinationVO = numNumCombinations.get(i);
            boolean isCorrelated = combinationVO.getAbsCorrelationValue() >= 0.8;
            // Without the small-data flag, the loop stops at the first pair below 0.8 absolute
            // correlation, so later pairs are not examined even if stronger; with the flag, weak
            // pairs are charted too.
            if (!includeMoreNumberInsight && !isCorrelated) break;
            InsightSuggestion suggestion = new InsightSuggestion();
            List<Integer> valueColumns = suggestion.getValueColumns();
            valueColumns.add(combinationVO.getCol1());
            valueColumns.add(combinationVO.getCol2());
            suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
            suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.SCATTER);
            suggestion.setWeightage(weightage);
            String title = ZiaInsightUtils.getTitle("", new ArrayList<>(), ZiaInsightUtils.getColumnHeadersFromRanges(valueColumns, tableDataHolder), true, false);
            suggestion.setTitle(title);
            insightSuggestions.add(suggestion);
        }
        return insightSuggestions;
    }

    private List<InsightSuggestion> singleColumnSuggestion(List<String> numericalColumnHeaders, List<ZiaCombinationVO> numNumCombinations, ZiaTableDataHolder tableDataHolder, ZiaNLHelper nlHelper, InsightProperties properties, boolean hasCategoricalCol, boolean includeMoreNumberInsight, boolean hasSemiDate, boolean hasDateCol) {
        List<InsightSuggestion> suggestions = new ArrayList<>();
        Map<String, Double> skewnessQuotient = nlHelper.getCodeGenerator().getSkewnessQuotient();
        if (numericalColumnHeaders.size() == 0) return suggestions;
        // -1 marks that there is no priority column; generateInsightForMostPriorityColumn then
        // adds nothing.
        int mostPriorColumn = -1;
        if (numNumCombinations.size() != 0) {
            ZiaCombinationVO combinationVO = numNumCombinations.get(0);
            // The first pair chooses the priority column using the skewness quotients.
            mostPriorColumn = combinationVO.getHighlySkewedColumn(skewnessQuotient);
        }

        // A lone numeric column is always the priority column and replaces any choice made from
        // the pairs.
        if (numericalColumnHeaders.size() == 1) {
            ZiaColumnDataHolder numericalCol = tableDataHolder.getColumnDataHolderByHeader(numericalColumnHeaders.get(0));
            if (Objects.nonNull(numericalCol)) mostPriorColumn = numericalCol.getColumnIndex();
        }

        // For highly numerical data with no categorical column, both columns of the first pair are
        // charted, each with the categorical flag off so that a line chart can stand in for a
        // histogram.
        if (properties.getDataSetNature() == ZiaConstants.DataSetNature.HIGHLY_NUMERICAL && !hasCategoricalCol && !numNumCombinations.isEmpty()) {
            // Taken only when a number pair exists; otherwise the single-column branch below runs.
            ZiaCombinationVO ziaCombinationVO = numNumCombinations.get(0);
            int col1 = ziaCombinationVO.getCol1();
            int col2 = ziaCombinationVO.getCol2();
            generateInsightForMostPriorityColumn(tableDataHolder, properties, false, suggestions, col1);
            generateInsightForMostPriorityColumn(tableDataHolder, properties, false, suggestions, col2);
        } else
            generateInsightForMostPriorityColumn(tableDataHolder, properties, hasCategoricalCol, suggestions, mostPriorColumn);

        // Extra line charts appear only for small data sets made of numeric columns alone; any
        // categorical, date or semi-date column blocks them.
        if (includeMoreNumberInsight && !hasCategoricalCol && !hasSemiDate && !hasDateCol) {
            generateExtraChart(tableDataHolder, numericalColumnHeaders, mostPriorColumn, suggestions, properties.getWeightage(ZiaInsightWeightage.Operation.NUM_LINE));
        }
        return suggestions;
    }

    /**
     * Adds at most one chart for the column: a histogram when its first content range has a size
     * valid for one and the data set is not very small, otherwise a line chart unless categorical
     * columns exist, otherwise nothing.
     */
    private void generateInsightForMostPriorityColumn(ZiaTableDataHolder tableDataHolder, InsightProperties properties, boolean hasCategoricalCol, List<InsightSuggestion> suggestions, int column) {
        if (column == -1) return;
        // The suggestion is built before the column checks and simply dropped when they fail.
        InsightSuggestion suggestion = new InsightSuggestion();
        suggestion.getValueColumns().add(column);
        suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
        ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByIndex(column);
        // Columns spanning several ranges, or with an irrelevant header, get no chart.
        if (columnDataHolder.isMultiRange() || ZiaInsightUtils.isIrrelevantColumn(columnDataHolder.getHeaderName()))
            return;
        // Only the first content range is measured, since multi-range columns have already
        // returned above.
        int size = columnDataHolder.getColumnContentRange().get(0).getSize();
        if (ZiaInsightUtils.isValidForHistogram(size) && properties.getDataSetSize() != ZiaConstants.DataSetSize.VERY_SMALL) {
            suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.HISTOGRAM);
            suggestion.setWeightage(properties.getWeightage(ZiaInsightWeightage.Operation.NUM_HIST));
            suggestion.setTitle(ZiaInsightUtils.getTitle("Histogram", new ArrayList<>(), Collections.singletonList(columnDataHolder.getHeaderName())));
            suggestions.add(suggestion);
        } else if (!hasCategoricalCol) {
            suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.LINE);
            suggestion.setWeightage(properties.getWeightage(ZiaInsightWeightage.Operation.NUM_LINE));
            suggestion.setTitle(ZiaInsightUtils.getTitle("", new ArrayList<>(), Collections.singletonList(columnDataHolder.getHeaderName())));
            suggestions.add(suggestion);
        }
    }

    /**
     * Columns are tried in header order, and each chart gets the same weight passed in by the
     * caller.
     */
    private void generateExtraChart(ZiaTableDataHolder tableDataHolder, List<String> numericalColumnHeaders, int mostPriorColumn, List<InsightSuggestion> suggestions, int weightage) {
        int ctr = 0;
        // Adds at most two extra line charts, never for the priority column or a column already
        // charted.
        for (int i = 0; i < numericalColumnHeaders.size() && ctr < 2; i++) {
            String columnHeader = numericalColumnHeaders.get(i);
            ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByHeader(columnHeader);
            // The already-charted test sees only this method's list of single-column charts;
            // scatter charts from correlationAnalysis live in a separate list, so a column in a
            // scatter chart can still get a line chart here.
            if (!Objects.isNull(columnDataHolder) && columnDataHolder.getColumnIndex() != mostPriorColumn
                    && suggestions.stream().noneMatch(chart -> chart.getValueColumns().contains(columnDataHolder.getColumnIndex()))) {
                // A column whose miscellaneous value ratio is above 0.5 is skipped without using
                // up one of the two slots.
                double miscellaneousValueRatio = tableDataHolder.getMiscellaneousValueRatio(columnDataHolder.getColumnIndex());
                if (miscellaneousValueRatio > 0.5) continue;
                InsightSuggestion suggestion = new InsightSuggestion();
                suggestion.getValueColumns().add(columnDataHolder.getColumnIndex());
                suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
                suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.LINE);
                suggestion.setWeightage(weightage);
                suggestion.setTitle(ZiaInsightUtils.getTitle("", new ArrayList<>(), Collections.singletonList(columnDataHolder.getHeaderName())));
                suggestions.add(suggestion);
                ctr++;
            }
        }
    }
}
