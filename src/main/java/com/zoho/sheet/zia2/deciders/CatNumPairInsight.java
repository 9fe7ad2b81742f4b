/*
 * Turns categorical-to-numeric column pairs into aggregated chart suggestions and appends them to
 * the decision holder's cat-num suggestion list. analyze runs three passes over the same
 * combination list. A single-depth SUM pass picks at most two pairs with distinct categorical
 * columns. A top-5 pass fills only the slots the first pass left open. A double-depth pass groups
 * several categorical columns under one numeric column. The first two passes share one ordering
 * from sortCombinationsForSingleDepth, which ranks pairs by how few categories the categorical
 * column has and then by skewness and correlation.
 */
package com.zoho.sheet.zia2.deciders;

import com.zlabs.nlp.bots.application.zsheets.helper.SheetCodeGenerator;
import com.zoho.sheet.zia2.deciders.helpers.ZiaVisitedComboHelper;
import com.zoho.sheet.zia2.deciders.helpers.ZiaVisitedComboVO;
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
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightProperties;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class CatNumPairInsight implements ZiaDecider {

    private static final int SINGLE_DEPTH_SUGGEST_LIMIT = 2; // Example: top 2 best combination from single depth will be suggested as an Insight
    private static final int DOUBLE_DEPTH_SUGGEST_LIMIT = 1;

    @Override
    public void analyze(ZiaHolder holder) {
        InsightDecisionHolder insightDecisionHolder = holder.getInsightDecisionHolder();
        // The list must be non-null: the first sort iterates it directly.
        List<ZiaCombinationVO> catNumCombinations = insightDecisionHolder.getInsightCombinationMap().get(ZiaConstants.InsightCombination.CAT_TO_NUM);
        InsightProperties insightProperties = insightDecisionHolder.getInsightProperties();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        SheetCodeGenerator codeGenerator = holder.getNlHelper().getCodeGenerator();
        // Keyed by numeric column name; the sort reads it once per combination, so it must hold an
        // entry for every numeric column name in the combinations.
        Map<String,Double> skewnessQuotient = codeGenerator.getSkewnessQuotient();
        List<InsightSuggestion> catNumSuggestions = insightDecisionHolder.getCatNumSuggestions();

        List<InsightSuggestion> singleDepthSuggestions = singleDepthAnalysis(catNumCombinations, insightProperties, tableDataHolder,insightDecisionHolder,skewnessQuotient);
        // The top-5 pass takes the single-depth result both to size its own limit and to drop
        // suggestions equal to one already made, so single depth must run first.
        List<InsightSuggestion> top5SingleDepthSuggestions = top5SingleDepthAnalysis(catNumCombinations, insightDecisionHolder, tableDataHolder, singleDepthSuggestions,skewnessQuotient);
        catNumSuggestions.addAll(singleDepthSuggestions);
        catNumSuggestions.addAll(top5SingleDepthSuggestions);
        // Double depth sees the combinations in their original order: the sorts above return new
        // lists and rebind only their own parameters.
        catNumSuggestions.addAll(doubleDepthAnalysis(catNumCombinations, insightProperties, tableDataHolder));
    }

    private List<InsightSuggestion> singleDepthAnalysis(List<ZiaCombinationVO> combinations, InsightProperties insightProperties,
                                                        ZiaTableDataHolder tableDataHolder,
                                                        InsightDecisionHolder insightDecisionHolder,Map<String,Double> skewnessQuotient) {
        List<InsightSuggestion> suggestionList = new ArrayList<>();
        InsightConstraints constraints = insightProperties.getConstraints();
        int minCategoriesRequired = constraints.getMinCategoriesRequired();
        // The category ceiling is the parent aggregation limit but never below 10; a limit of 6
        // still lets columns with up to 10 categories through, inclusive.
        int thresholdCount = Math.max(constraints.getParentUniqueCountForAgg(), 10);
        int rowSize = tableDataHolder.getRowSize();
        combinations = sortCombinationsForSingleDepth(combinations, tableDataHolder, insightDecisionHolder,skewnessQuotient);
        Set<Integer> suggestedCatCols = new HashSet<>();
        List<SingleDepthResult> results = new ArrayList<>();
        // count rises only on an accepted pair, so the loop stops after two accepted suggestions
        // or when the combinations run out.
        for (int i = 0, combinationsSize = combinations.size(), count = 0; i < combinationsSize && count < SINGLE_DEPTH_SUGGEST_LIMIT; i++) {
            ZiaCombinationVO combinationVO = combinations.get(i);
            int catCol = combinationVO.getCol1();
            int numCol = combinationVO.getCol2();
            ZiaColumnDataHolder catColDataHolder = tableDataHolder.getColumnDataHolderByIndex(catCol);
            int uniqueValuesCount = catColDataHolder.getUniqueValuesCount(true);
            // A pair qualifies when its categorical column has between minCategoriesRequired and
            // thresholdCount distinct values (both inclusive), is not unique on every row, and has
            // not already produced a suggestion; the last check stops two pairs over the same
            // categorical column from both being chosen.
            if (minCategoriesRequired <= uniqueValuesCount && uniqueValuesCount <= thresholdCount
                && (uniqueValuesCount != rowSize) && !suggestedCatCols.contains(catCol)) {
                InsightSuggestion suggestion = new InsightSuggestion();
                suggestion.setChartType(ZiaConstants.ZiaChartType.AGGREGATED);
                suggestion.addAggregatedOperation("SUM");
                suggestion.addRecommendationType(ZiaConstants.RecommendationType.MIXED);
                suggestion.getCategoricalColumns().add(catCol);
                suggestion.getValueColumns().add(numCol);
                suggestion.setWeightage(insightProperties.getWeightage(ZiaInsightWeightage.Operation.CAT_NUM_SUM_1D));
                suggestion.setTitle(ZiaInsightUtils.getTitle("Sum", Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(catCol)),
                        Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(numCol))));
                count++;
                suggestedCatCols.add(catCol);
                // The signed correlation is kept, not the absolute value, and drives the later
                // ordering and gap check.
                results.add(new SingleDepthResult(suggestion,combinationVO.getCorrelationValue()));
            }
        }
        // Results are re-ranked by correlation, highest first, so the output order can differ from
        // the sorted order in which the pairs were picked.
        Collections.sort(results);
        filterSingleDepthInsights(suggestionList, results);
        return suggestionList;
    }

    /**
     * Appends every result to suggestionList in order and flags as skipped each one whose
     * correlation falls more than 0.03 below the one before it; the first is never skipped. For
     * example, 0.80 then 0.75 is a drop of 0.05, so the second is skipped, while 0.80 then 0.78
     * keeps both. Skipped suggestions stay in the list, and prevCorr tracks the previous result
     * even when that one was skipped.
     */
    private void filterSingleDepthInsights(List<InsightSuggestion> suggestionList, List<SingleDepthResult> results) 
    {
        double prevCorr = 0.0d;
        for(int i = 0; i < results.size(); i++)
        {
            SingleDepthResult result = results.get(i);
            InsightSuggestion insightSuggestion = result.getInsightSuggestion();
            boolean isValid = ( i == 0 || !( ( prevCorr - result.corr ) > 0.03) ) ;
            insightSuggestion.setSkip(!isValid);
            prevCorr = result.corr;
            suggestionList.add(insightSuggestion);
        }
    }

    /**
     * Fills the single-depth slots left open with top-5-filtered suggestions: two single-depth
     * suggestions give a limit of 0 and nothing is added, none gives 2. The categorical column's
     * distinct count picks the kind: a plain top-5 chart if it suits top-5 filtering, else a top-5
     * SUM if it suits filtered aggregation, else nothing. Unlike single depth, this pass does not
     * track which categorical columns were already used.
     */
    private List<InsightSuggestion> top5SingleDepthAnalysis(List<ZiaCombinationVO> combinations, InsightDecisionHolder insightDecisionHolder,
                                                            ZiaTableDataHolder tableDataHolder, List<InsightSuggestion> singleDepthSuggestions,
                                                            Map<String,Double> skewnessQuotient) {
        List<InsightSuggestion> insightSuggestions = new ArrayList<>();
        InsightProperties insightProperties = insightDecisionHolder.getInsightProperties();
        InsightConstraints constraints = insightProperties.getConstraints();
        int limit = SINGLE_DEPTH_SUGGEST_LIMIT - singleDepthSuggestions.size();
        // Given the same inputs, the deterministic comparator and stable sort yield the same order
        // as in singleDepthAnalysis.
        combinations = sortCombinationsForSingleDepth(combinations,tableDataHolder,insightDecisionHolder,skewnessQuotient);
        for (int i = 0; i < combinations.size() && insightSuggestions.size() < limit; i++) {
            ZiaCombinationVO combination = combinations.get(i);
            int catCol = combination.getCol1();
            int numCol = combination.getCol2();
            ZiaColumnDataHolder catColDataHolder = tableDataHolder.getColumnDataHolderByIndex(catCol);
            int uniqueValuesCount = catColDataHolder.getUniqueValuesCount(true);
            // suggest top 5 insights
            InsightSuggestion suggestion = null;
            // This branch is tested first, so a count that suits both checks gets the unaggregated
            // chart.
            if (ZiaInsightUtils.isSuitableForTop5Filtering( uniqueValuesCount ,constraints)) {
                suggestion = new InsightSuggestion();
                suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);
                suggestion.setWeightage(insightProperties.getWeightage(ZiaInsightWeightage.Operation.CAT_NUM_TOP_FILTER));
                suggestion.setTitle(ZiaInsightUtils.getTitle("Top 5", Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(catCol)),
                    Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(numCol)), false, true));

            } else if (ZiaInsightUtils.isSuitableForTop5FilterAgg( uniqueValuesCount ,constraints)) {
                suggestion = new InsightSuggestion();
                suggestion.addAggregatedOperation("SUM"); // add more agg operation here
                suggestion.addRecommendationType(ZiaConstants.RecommendationType.MIXED);
                suggestion.setWeightage(insightProperties.getWeightage(ZiaInsightWeightage.Operation.CAT_NUM_SUM_1D_FILTER));
                suggestion.setTitle(ZiaInsightUtils.getTitle("Top 5 Sum", Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(catCol)),
                        Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(numCol))));
            }
            if (Objects.nonNull(suggestion)) {
                suggestion.setChartType(ZiaConstants.ZiaChartType.AGGREGATED);
                suggestion.getCategoricalColumns().add(catCol);
                suggestion.getValueColumns().add(numCol);
                suggestion.setFilter(InsightSuggestion.ZiaFilter.getTop5Filter());
                // Both kinds share the AGGREGATED chart type, the column pair and the top-5
                // filter; a suggestion is dropped when the single-depth list already holds one
                // equal to it by InsightSuggestion.equals.
                if (!singleDepthSuggestions.contains(suggestion)) {
                    insightSuggestions.add(suggestion);
                }
            }
        }
        return insightSuggestions;
    }

    /**
     * Records each unseen pair whose categorical column has between minCategoriesRequired and
     * childUniqueCountForAgg distinct values in a ZiaVisitedComboHelper, flagging whether it also
     * fits under the parent limit. It then asks the helper for groups of categorical columns per
     * numeric column and builds one SUM suggestion per group.
     */
    private List<InsightSuggestion> doubleDepthAnalysis(List<ZiaCombinationVO> combinations, InsightProperties insightProperties, ZiaTableDataHolder tableDataHolder) {
        List<InsightSuggestion> suggestionList = new ArrayList<>();
        InsightConstraints constraints = insightProperties.getConstraints();
        int minCategoriesRequired = constraints.getMinCategoriesRequired();
        int parentUniqueCountForAgg = constraints.getParentUniqueCountForAgg();
        int childUniqueCountForAgg = constraints.getChildUniqueCountForAgg();
        ZiaVisitedComboHelper comboHelper = new ZiaVisitedComboHelper();
        for (ZiaCombinationVO combinationVO : combinations) {
            int catCol = combinationVO.getCol1();
            int numCol = combinationVO.getCol2();
            ZiaColumnDataHolder catColDataHolder = tableDataHolder.getColumnDataHolderByIndex(catCol);
            int uniqueValuesCount = catColDataHolder.getUniqueValuesCount(true);
            double corr = combinationVO.getAbsCorrelationValue();
            // isVisitedCombo keeps a cat/num pair that appears more than once in the list from
            // being recorded twice.
            if (!comboHelper.isVisitedCombo(catCol, numCol) && minCategoriesRequired <= uniqueValuesCount && uniqueValuesCount <= childUniqueCountForAgg) {
                comboHelper.addVisitedCombo(catCol, numCol, uniqueValuesCount, corr, uniqueValuesCount <= parentUniqueCountForAgg);
            }
        }
        Map<Integer, Map<Integer, ZiaVisitedComboVO>> visitedCombos = comboHelper.getVisitedCombos(1, 2, true, true);
        int maxUniqueValuesAllowed = constraints.getMaxUniqueValuesAllowed();
        for (Integer numCol : visitedCombos.keySet()) {
            Map<Integer, ZiaVisitedComboVO> visitedComboVOMap = visitedCombos.get(numCol);
            List<Integer> catCols = new ArrayList<>(visitedComboVOMap.keySet());
            // The group's size is the product of its columns' distinct counts, starting from 1;
            // for example, 4 and 6 categories give 24 grouped cells.
            int uniqueValuesCount = visitedComboVOMap.values().stream().mapToInt(ZiaVisitedComboVO::getUniqueValue).reduce(1, (a, b) -> a * b);
            // This is break, not continue: once a group exceeds maxUniqueValuesAllowed, no later
            // numeric column in the map's iteration order is considered either.
            if (uniqueValuesCount > maxUniqueValuesAllowed)
                break;
            InsightSuggestion suggestion = getInsightSuggestionObjForDoubleDepth(tableDataHolder,constraints,insightProperties.getWeightage(ZiaInsightWeightage.Operation.CAT_NUM_SUM_2D),numCol,catCols,uniqueValuesCount);
            suggestionList.add(suggestion);
        }
        return suggestionList;
    }

    /**
     * Builds a column-chart SUM suggestion over every categorical column in the group and adds the
     * top-5 filter only when the product of their distinct counts suits top-5 filtering.
     */
    private InsightSuggestion getInsightSuggestionObjForDoubleDepth(ZiaTableDataHolder tableDataHolder,
                                                                    InsightConstraints constraints, int weightage,
                                                                    Integer numCol, List<Integer> catCols, int uniqueValuesCount){
        InsightSuggestion suggestion = new InsightSuggestion();
        suggestion.setChartType(ZiaConstants.ZiaChartType.AGGREGATED);
        suggestion.addRecommendationType(ZiaConstants.RecommendationType.MIXED);
        suggestion.setVisualizationType(ZiaConstants.ZiaChartVisualizationType.COLUMN);
        suggestion.getCategoricalColumns().addAll(catCols);
        suggestion.getValueColumns().add(numCol);
        suggestion.setTitle(ZiaInsightUtils.getTitle("Sum", ZiaInsightUtils.getColumnHeadersFromRanges(catCols, tableDataHolder),
                Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(numCol))));
        suggestion.addAggregatedOperation("SUM"); // add more agg operation here
        if (ZiaInsightUtils.isSuitableForTop5Filtering( uniqueValuesCount ,constraints)) {
            suggestion.setFilter(InsightSuggestion.ZiaFilter.getTop5Filter());
        }
        suggestion.setWeightage(weightage);
        return suggestion;
    }

    /**
     * Wraps each combination with its categorical column's distinct count, its signed correlation,
     * its numeric column's skewness and whether that column is in the best-numeric list. It sorts
     * the wrappers and returns the combinations in a new list in that order. Unboxing the map
     * value throws NullPointerException when the numeric column name has no skewness entry.
     */
    private List<ZiaCombinationVO> sortCombinationsForSingleDepth(List<ZiaCombinationVO> ziaCombinations, ZiaTableDataHolder tableDataHolder, 
                                                                  InsightDecisionHolder decisionHolder,Map<String,Double> skewnessQuotient) {
        List<SingleDepthSortHelper> sortHelpers = new ArrayList<>();
        List<String> bestNumColumn = decisionHolder.getBestNumColumn();
        for (ZiaCombinationVO combination : ziaCombinations) {
            int catCol = combination.getCol1();
            String numCol = combination.getCol2Name();
            boolean isBestNumCol = bestNumColumn.contains(numCol);
            ZiaColumnDataHolder catColDataHolder = tableDataHolder.getColumnDataHolderByIndex(catCol);
            int uniqueValuesCount = catColDataHolder.getUniqueValuesCount(true);
            double corrValue = combination.getCorrelationValue();
            double skewnessCoEff = skewnessQuotient.get(numCol);

            SingleDepthSortHelper singleDepthSortHelper = new SingleDepthSortHelper(combination, uniqueValuesCount, corrValue,skewnessCoEff,isBestNumCol);
            sortHelpers.add(singleDepthSortHelper);
        }
        Collections.sort(sortHelpers);
        return sortHelpers.stream().map(SingleDepthSortHelper::getCombinationVO).collect(Collectors.toList());
    }

    private static class SingleDepthSortHelper implements Comparable<SingleDepthSortHelper> {

        private final ZiaCombinationVO combinationVO;
        private final int uniqueValueOfCat;
        private final double corr;
        private final double skewnessCoEff;
        private final boolean isBestNumCol;

        public SingleDepthSortHelper(ZiaCombinationVO combination, int uniqueValuesCount, double corrValue,double skewnessCoEff, boolean isBestNumCol) {
            this.combinationVO = combination;
            this.uniqueValueOfCat = uniqueValuesCount;
            this.corr = corrValue;
            this.skewnessCoEff = skewnessCoEff;
            this.isBestNumCol = isBestNumCol;
        }

        public ZiaCombinationVO getCombinationVO() {
            return combinationVO;
        }

        /**
         * Pairs on different categorical columns sort by fewer distinct categories first, e.g. 3
         * before 5; equal counts compare as 0, so the stable Collections.sort keeps their input
         * order. For the same categorical column: if both are best-numeric, higher skewness comes
         * first. If only one is, it comes first when its skewness or correlation is greater than
         * the other's, else they tie. If neither is, higher correlation comes first.
         */
        @Override
        public int compareTo(SingleDepthSortHelper o) {
            if (combinationVO.getCol1() == o.getCombinationVO().getCol1()) {
                if (isBestNumCol && o.isBestNumCol) {
                    return Double.compare(o.skewnessCoEff, this.skewnessCoEff);
                }
                else if(isBestNumCol)
                {
                    if(this.skewnessCoEff > o.skewnessCoEff || this.corr > o.corr)
                    {
                        return -1;
                    }
                    return 0;
                }
                else if(o.isBestNumCol)
                {
                    if(o.skewnessCoEff > this.skewnessCoEff || o.corr > this.corr)
                    {
                        return 1;
                    }
                    return 0;
                }
                return Double.compare(o.corr, this.corr);
            }
            return Integer.compare(uniqueValueOfCat, o.uniqueValueOfCat);
        }
    }

    /**
     * Pairs a single-depth suggestion with its correlation so the results can be sorted highest
     * correlation first.
     */
    public static class SingleDepthResult implements Comparable<SingleDepthResult>
    {
        private final InsightSuggestion insightSuggestion;
        private final double corr;

        public SingleDepthResult(InsightSuggestion insightSuggestion, double corr)
        {
            this.insightSuggestion = insightSuggestion;
            this.corr = corr;
        }

        public InsightSuggestion getInsightSuggestion() {
            return insightSuggestion;
        }

        @Override
        public int compareTo(SingleDepthResult o) {
            return Double.compare(o.corr, this.corr); // Descending order
        }
    }
}
