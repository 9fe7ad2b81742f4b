/*
 * Picks pairs of categorical columns for count-distinct chart suggestions and appends them to the
 * holder's cat-cat suggestion list. analyze sets the weightage field and a limit of one or two
 * suggestions. catCatAnalysis then maps each categorical column's header to its unique-value count
 * and hands that map to doCountAnalysis. There, each column with more than two unique values joins
 * at most one of two groups, based on its share of the row count; each group is sorted, and pairs
 * are drawn from the two groups in step. getSuggestion reads the weightage field, so analyze must
 * set it before any pair is built.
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CatCatPairInsight2 implements ZiaDecider {
    private static final double MIN_PERCENT_UNIQUE = 30;
    private static final double MAX_PERCENT_UNIQUE = 80;
    private static final int MAX_UNIQUE = 8;
    /**
     * Set on each analyze call and read by getSuggestion, so every suggestion from one run carries
     * the same weightage.
     */
    private int weightage;

    @Override
    public void analyze(ZiaHolder holder) {
        InsightDecisionHolder insightDecisionHolder = holder.getInsightDecisionHolder();
        List<String> numericalCols = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.NUMERICAL);
        boolean hasNumericalCol = !numericalCols.isEmpty();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        List<InsightSuggestion> catCatSuggestions = insightDecisionHolder.getCatCatSuggestions();
        InsightProperties properties = insightDecisionHolder.getInsightProperties();
        // Two suggestions only when the data set is highly categorical and has no recommended
        // numerical column; otherwise one.
        int limit = properties.getDataSetNature() == ZiaConstants.DataSetNature.HIGHLY_CATEGORICAL && !hasNumericalCol ? 2 : 1;
        weightage = properties.getWeightage(ZiaInsightWeightage.Operation.CAT_CAT_COUNT_DISTINCT);
        catCatSuggestions.addAll(catCatAnalysis(tableDataHolder, limit));
    }

    private List<InsightSuggestion> catCatAnalysis(ZiaTableDataHolder tableDataHolder, int limit) {
        List<ZiaColumnDataHolder> allColumnDataHolders = tableDataHolder.getAllColumnDataHolders();

        //<Column Name, Unique Count>
        Map<String, Integer> columnMap = new HashMap<>();

        for (ZiaColumnDataHolder column : allColumnDataHolders) {
            // Types are compared by enum name, so only CATEGORICAL columns enter the map; since
            // the map is keyed by header name, two columns sharing a header keep only the later
            // count.
            if (column.getColumnType().name().equals(ZiaConstants.ColumnType.CATEGORICAL.name())) {
                columnMap.put(column.getHeaderName(), column.getUniqueValueIndicesMap(true).size());
            }
        }

        return doCountAnalysis(columnMap, tableDataHolder, limit);
    }

    private List<InsightSuggestion> doCountAnalysis(Map<String, Integer> columnMap, ZiaTableDataHolder tableDataHolder, int limit) {
        List<InsightSuggestion> suggestionList = new ArrayList<>();

        Map<String, Integer> groupByMap = new HashMap<>();
        Map<String, Integer> groupToMap = new HashMap<>();

        int rowSize = tableDataHolder.getRowSize();

        /*
            Store into 2 maps
            groupByMap - These columns count will be taken from the base table. (min unique requirement)
            groupToMap - These columns will be taken out as distinct values (Max unique requirement)
         */
        for (Map.Entry<String, Integer> entry : columnMap.entrySet()) {
            Integer columnValue = entry.getValue();
            //Column with count less than 3 ,like [0,1,2] are of no use
            if (columnValue > 2) {
                // With 100 rows, a column of 5 unique values is 5% and at most 8, so it joins
                // groupByMap; one of 20 is 20% but over 8, so it falls to the else branch and,
                // being within 80%, joins groupToMap; one of 90 joins neither.
                if (isMinValidUniqueCount(columnValue, rowSize) && columnValue <= MAX_UNIQUE) {
                        groupByMap.put(entry.getKey(), entry.getValue());
                }
                else if (isMaxValidUniqueCount(columnValue, rowSize)) {
                    groupToMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // groupBy columns are ordered fewest-distinct first and groupTo columns most-distinct
        // first; sortMap returns a LinkedHashMap, so the key arrays and value lists built below
        // keep that order and line up by position.
        groupByMap = sortMap(groupByMap, true);
        groupToMap = sortMap(groupToMap, false);

        Set<String> groupByKey = groupByMap.keySet();
        Set<String> groupToKey = groupToMap.keySet();

        String[] groupByKeyArray = groupByKey.toArray(new String[groupByKey.size()]);
        String[] groupToKeyArray = groupToKey.toArray(new String[groupToKey.size()]);

        List<Integer> groupByList = new ArrayList<>();
        List<Integer> groupToList = new ArrayList<>();

        for (Map.Entry<String, Integer> entry : groupByMap.entrySet()) {
            groupByList.add(entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : groupToMap.entrySet()) {
            groupToList.add(entry.getValue());
        }

        int groupBySize = groupByList.size();
        int groupToSize = groupToList.size();

        // A pair needs one column from each group
        if (groupBySize == 0 || groupToSize == 0) {
            return suggestionList;
        }

        int i = 0, j = 0, count = 0;
        // With limit 2, groupBy [A, B] and groupTo [X], the bound is 2, so the pairs are (A, X)
        // and then (B, X) after j wraps back to 0.
        while (count < limit && count < Math.max(groupBySize, groupToSize)) {
            // Each index wraps on its own; the loop stops when the pairs run out, so no pair is
            // suggested twice.
            if (i >= groupBySize) i = 0;
            if (j >= groupToSize) j = 0;
            String col1 = groupByKeyArray[i];
            String col2 = groupToKeyArray[j];

            InsightSuggestion suggestion = getSuggestion(col1, col2, tableDataHolder);
            suggestionList.add(suggestion);
            count++;
            i++;
            j++;
        }
        return suggestionList;
    }

    /**
     * Sorts entries by unique count, ascending when order is true and descending otherwise;
     * List.sort is stable, so ties keep the iteration order of the incoming HashMap.
     */
    private Map<String, Integer> sortMap(Map<String, Integer> columnMap, boolean order){
        List<Map.Entry<String, Integer> > list =
                new LinkedList<>(columnMap.entrySet());

        // Sort the list
        if(order){  //ascending order
            list.sort(Map.Entry.comparingByValue());
        }else{ //descending order
            list.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));
        }

        HashMap<String, Integer> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    // Should not be more than 30% of the row count
    private boolean isMinValidUniqueCount(int uniqueCount, int rowSize) {
        // Percent of rows that hold distinct values; for example, 3 unique values in 12 rows gives
        // 25.0, which passes the 30 bound.
        double percent = (100.0 * uniqueCount) / rowSize;
        return percent <= MIN_PERCENT_UNIQUE;
    }

    // Should not be more than 80% of the row count
    private boolean isMaxValidUniqueCount(int uniqueCount, int rowSize) {
        // Same percent with the looser bound; for example, 9 unique values in 12 rows gives 75.0
        // and passes, while 11 gives about 91.7 and fails.
        double percent = (100.0 * uniqueCount) / rowSize;
        return percent <= MAX_PERCENT_UNIQUE;
    }

    /**
     * Builds one count-distinct chart suggestion: the groupBy column becomes the categorical
     * column and the groupTo column the value column.
     */
    private InsightSuggestion getSuggestion(String col1Name, String col2Name, ZiaTableDataHolder tableDataHolder) {
        InsightSuggestion suggestion = new InsightSuggestion();
        suggestion.setChartType(ZiaConstants.ZiaChartType.AGGREGATED);
        suggestion.addAggregatedOperation("COUNT_DISTINCT");
        suggestion.addRecommendationType(ZiaConstants.RecommendationType.CHART);

        // Header names are resolved to column indices here, and the title below is rebuilt from
        // the header names at those indices.
        int col1 = tableDataHolder.getColumnDataHolderByHeader(col1Name).getColumnIndex();
        int col2 = tableDataHolder.getColumnDataHolderByHeader(col2Name).getColumnIndex();
        suggestion.getCategoricalColumns().add(col1);
        suggestion.getValueColumns().add(col2);

        suggestion.setWeightage(weightage);
        suggestion.setTitle(ZiaInsightUtils.getTitle("Count", Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(col1)), Collections.singletonList(tableDataHolder.getHeaderNameOfColumn(col2))));
        return suggestion;
    }
}
