/*
 * Suggests at most one average-by-category insight for a categorical and numeric column pair and
 * appends it to the holder's cat-num suggestion list. analyze first collects the pairs of
 * single-categorical suggestions already in that list, so that averageAnalysis can skip them.
 * averageAnalysis then walks the CAT_TO_NUM combinations in order. For each remaining pair it
 * counts rows per category, sums the number column per category, divides to get means and takes
 * their standard deviation. The unique-value count, the evenness of category sizes and the spread
 * of the means then choose a mixed recommendation, a pivot recommendation or no suggestion.
 */
package com.zoho.sheet.zia2.deciders;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaInsightUtils;
import com.zoho.sheet.zia2.utils.ZiaInsightWeightage;
import com.zoho.sheet.zia2.utils.ZiaNumDataExaminer;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class CatNumPairAvgInsight implements ZiaDecider {
    private static final int SUGGEST_LIMIT = 1;
    /**
     * The first branch allows at most 8 categories and may yield MIXED; the fallback branch allows
     * up to 15 and only yields PIVOT.
     */
    private static final int CAT_COUNT_GRAPH = 8;
    private static final double DISTRIBUTION_PER = 75.0;
    private static final double SD_LIMIT = 1.5d;              // Decide whether to plot graph or avoid it
    private static final double GRAPH_PER = 60.0;
    private static final int MAX_CAT_PIVOT = 15;


    @Override
    public void analyze(ZiaHolder holder) {
        InsightDecisionHolder insightDecisionHolder = holder.getInsightDecisionHolder();
        List<ZiaCombinationVO> catNumCombinations = insightDecisionHolder.getInsightCombinationMap().get(ZiaConstants.InsightCombination.CAT_TO_NUM);
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        List<InsightSuggestion> catNumSuggestions = insightDecisionHolder.getCatNumSuggestions();
        // Read before addAll, so the pairs reflect only the suggestions already in the list when
        // this decider runs.
        ArrayList<Integer> sumPairs = getSumPairs(catNumSuggestions);
        catNumSuggestions.addAll(averageAnalysis(catNumCombinations, tableDataHolder, sumPairs, insightDecisionHolder.getInsightProperties().getWeightage(ZiaInsightWeightage.Operation.CAT_NUM_AVG)));
    }

    private ArrayList<Integer> getSumPairs(List<InsightSuggestion> catNumSuggestions) {
        //For ignoring any combination which has already been suggested for Sum function we are storing the pairs in pairList
        /*if the column is object of List , it may have single category column and multiple categorical columns may be present.
          So we are indexing it pairList directly*/
        ArrayList<Integer> pairList = new ArrayList<>();
        // Only suggestions with exactly one categorical column are flattened, as that column
        // followed by the suggestion's value columns.
        for(InsightSuggestion sugg : catNumSuggestions){
            if(sugg.getCategoricalColumns().size() == 1){
                List<Integer> categoricalColumns = sugg.getCategoricalColumns();
                List<Integer> valueColumns = sugg.getValueColumns();
                pairList.addAll(categoricalColumns);
                pairList.addAll(valueColumns);
            }
        }
        return pairList;
    }

    private List<InsightSuggestion> averageAnalysis(List<ZiaCombinationVO> combinations, ZiaTableDataHolder tableDataHolder, ArrayList<Integer> sumPairs, int weightage) {
        List<InsightSuggestion> suggestionList = new ArrayList<>();
        int rowSize = tableDataHolder.getRowSize();
        // Half the row count caps categories in the first branch; with 20 rows, a column of 5
        // categories passes, while one of 12 exceeds 8 and falls to the 15-category pivot branch.
        int allowedUniqueValues = rowSize / 2;
        int combinationCount = combinations.size();

        int count = 0;
        // Combinations are tried in their given order, and the loop ends after the first
        // suggestion since SUGGEST_LIMIT is 1; a pair that fails both branches adds nothing, and
        // the next pair is tried.
        for (int i = 0; i < combinationCount && count < SUGGEST_LIMIT; i++) {
            ZiaCombinationVO combinationVO = combinations.get(i);
            int catCol = combinationVO.getCol1();
            int numCol = combinationVO.getCol2();
            boolean isSumPair = checkPair(catCol, numCol, sumPairs);
            if(!isSumPair) {
                ZiaColumnDataHolder catColDataHolder = tableDataHolder.getColumnDataHolderByIndex(catCol);
                int uniqueValuesCount = catColDataHolder.getUniqueValuesCount(true);
                // Both helpers walk the same unique-value map, so position i in catDistribution
                // and sumValues refers to the same category as long as the map yields its entries
                // in the same order on each call.
                ArrayList<Integer> catDistribution = getCatDistribution(catColDataHolder);
                ArrayList<Double> sumValues = getSummation(catColDataHolder, tableDataHolder.getColumnDataHolderByIndex(numCol));
                ArrayList<Double> meanValues = getMean(catDistribution, sumValues);
                // The standard deviation is taken before canDrawGraph sorts meanValues, and
                // getMean has already used catDistribution before isDistributionEqual sorts it;
                // both helpers reorder their lists in place, so this order keeps means matched to
                // their categories.
                double meanSD = new ZiaNumDataExaminer(meanValues).getStandardDeviation();

                // The check uniqueValuesCount != rowSize excludes columns where every row forms
                // its own category, and uniqueValuesCount > 1 excludes single-category columns.
                if (uniqueValuesCount > 1 && uniqueValuesCount <= allowedUniqueValues && uniqueValuesCount <= CAT_COUNT_GRAPH && uniqueValuesCount != rowSize) {
                    // Category sizes [6, 8] give a 75% ratio and count as even; means [10, 20]
                    // then have a spread above 1.5 and a 50% ratio, so the pair becomes MIXED.
                    if (isDistributionEqual(catDistribution) && meanSD >= SD_LIMIT) {
                        if (canDrawGraph(meanValues)) {
                            suggestionList.add(addSuggestion(catCol, numCol, tableDataHolder, ZiaConstants.RecommendationType.MIXED, weightage));
                        } else {
                            suggestionList.add(addSuggestion(catCol, numCol, tableDataHolder, ZiaConstants.RecommendationType.PIVOT, weightage));
                        }
                    } else {
                        suggestionList.add(addSuggestion(catCol, numCol, tableDataHolder, ZiaConstants.RecommendationType.PIVOT, weightage));
                    }
                    count++;
                } else if (uniqueValuesCount > 1 && uniqueValuesCount <= MAX_CAT_PIVOT && uniqueValuesCount != rowSize) {
                    suggestionList.add(addSuggestion(catCol, numCol, tableDataHolder, ZiaConstants.RecommendationType.PIVOT, weightage));
                    count++;
                }
            }
        }
        return suggestionList;
    }

    private boolean checkPair(int catCol, int numCol,ArrayList<Integer> sumPairs){
        //Pairs are stored as consecutive (categorical column, value column) entries
        for(int i = 0;i < sumPairs.size();i+=2){
            if(catCol == sumPairs.get(i) && numCol == sumPairs.get(i+1)){
                return true;
            }
         }
        return false;
    }


    private ArrayList<Integer> getCatDistribution(ZiaColumnDataHolder columnDataHolder) {
        ArrayList<Integer> distributionValues = new ArrayList<>();
        Map<String, Set<Integer>> uniqueValueIndicesMap = columnDataHolder.getUniqueValueIndicesMap(true);
        for (Map.Entry<String, Set<Integer>> element : uniqueValueIndicesMap.entrySet())
            distributionValues.add(element.getValue().size());
        return distributionValues;
    }

    /**
     * Sums the number column over each category's rows, in the map's entry order; a category with
     * no number-typed cells sums to 0.0.
     */
    private ArrayList<Double> getSummation(ZiaColumnDataHolder columnDataHolder, ZiaColumnDataHolder numColumnDataHolder) {
        ArrayList<Double> sumValues = new ArrayList<>();
        Map<String, Set<Integer>> uniqueValueIndicesMap = columnDataHolder.getUniqueValueIndicesMap(true);
        for(Map.Entry<String, Set<Integer>> element : uniqueValueIndicesMap.entrySet()) {
            Set<Integer> values = element.getValue();
            double sum = 0.0;
            // Only number-typed cells of the number column add to the sum, and null or other cells
            // add nothing.
            for (Integer rowIndex : values) {
                ZiaContentVO cell = numColumnDataHolder.getContentVO(rowIndex);
                if (Objects.nonNull(cell) && cell.getCellType().isNumberType()) {
                    double value = (Double) cell.getActualObj();
                    sum += value;
                }
            }
            sumValues.add(sum);
        }

        return sumValues;
    }


    /**
     * Divides each category's sum by its row count in place, so the returned list is sumValues
     * itself, now holding means; for example, a sum of 30 over 3 rows becomes 10.0.
     */
    private ArrayList<Double> getMean(ArrayList<Integer> catDistribution, ArrayList<Double> sumValues) {
        for (int i = 0; i < sumValues.size(); i++) {
            Double val = sumValues.get(i);
            Double mean = val / catDistribution.get(i);
            sumValues.set(i, mean);
        }
        return sumValues;
    }

    //Checks whether the least frequent category occurs at least 75% as often as the most frequent one
    private boolean isDistributionEqual(ArrayList<Integer> catDistribution) {
        // Sorts in place to reach the extremes; sizes [6, 8] give 75.0 and pass, while [3, 8] give
        // 37.5 and fail.
        Collections.sort(catDistribution);
        int size = catDistribution.size();
        int lowValue = catDistribution.get(0);
        int highValue = catDistribution.get(size - 1);
        double percentage = (100.0 * lowValue) / highValue;
        return percentage >= DISTRIBUTION_PER;
    }

    // Graph only when the lowest mean is at most 60% of the highest mean
    private boolean canDrawGraph(ArrayList<Double> meanValues) {
        // Sorts the means in place; [10, 20] gives 50.0 and allows a graph, while [15, 20] gives
        // 75.0 and leads to a pivot instead.
        Collections.sort(meanValues);
        int size = meanValues.size();
        double lowValue = meanValues.get(0);
        double highValue = meanValues.get(size - 1);
        double percentage = (100.0 * lowValue) / highValue;
        return percentage <= GRAPH_PER;
    }

    /**
     * Builds one AVERAGE aggregated suggestion with the category column as the categorical column,
     * the number column as the value column and the recommendation type chosen by the caller.
     */
    private InsightSuggestion addSuggestion(int catCol, int numCol, ZiaTableDataHolder tableDataHolder, ZiaConstants.RecommendationType chartType, int weightage) {
        InsightSuggestion suggestion = new InsightSuggestion();
        suggestion.setChartType(ZiaConstants.ZiaChartType.AGGREGATED);
        suggestion.addAggregatedOperation("AVERAGE");
        suggestion.addRecommendationType(chartType);

        suggestion.getCategoricalColumns().add(catCol);
        suggestion.getValueColumns().add(numCol);

        suggestion.setWeightage(weightage);

        suggestion.setTitle(ZiaInsightUtils.getTitle("Average", Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(catCol)), Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(numCol))));
        return suggestion;
    }

}
