/*
 * Suggests COUNT charts for recommended categorical columns, each counting rows per category of
 * one column. analyze sets how many to make from the data set's nature and whether numeric columns
 * were recommended. getCountSuggestionForCategories then walks the categorical headers in order
 * until that many qualify, and analyze appends them to the decision holder's count suggestions.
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
import java.util.Objects;

public class CountColumnInsight implements ZiaDecider {
    @Override
    public void analyze(ZiaHolder holder)
    {
        InsightDecisionHolder insightDecisionHolder = holder.getInsightDecisionHolder();
        List<String> categoricalCols = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.CATEGORICAL);
        List<String> numericalCols = insightDecisionHolder.getRecommendedColumns().get(ZiaConstants.ColumnType.NUMERICAL);
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        // The numerical list is only checked for emptiness, but it must still be present in the
        // recommended-column map.
        boolean hasNumericalCols = !numericalCols.isEmpty();
        int rowSize = tableDataHolder.getRowSize();
        InsightProperties properties = insightDecisionHolder.getInsightProperties();
        int limit;
        // Highly categorical data gets 2 count suggestions when numeric columns exist and 4 when
        // none do; any other data set gets 1.
        if(properties.getDataSetNature() == ZiaConstants.DataSetNature.HIGHLY_CATEGORICAL)
        {
            limit = hasNumericalCols? 2 : 4;
        }
        else
        {
            limit = 1 ;
        }
        List<InsightSuggestion> categoricalCountSuggestions = insightDecisionHolder.getCategoricalCountSuggestions();
        categoricalCountSuggestions.addAll(getCountSuggestionForCategories( categoricalCols, tableDataHolder,
                properties.getConstraints(),properties.getWeightage(ZiaInsightWeightage.Operation.CAT_COUNT), limit, rowSize ));
    }

    private List<InsightSuggestion> getCountSuggestionForCategories(List<String> categoricalCols, ZiaTableDataHolder tableDataHolder,
                                                                    InsightConstraints constraints, int weightage, int limit, int rowSize )
    {
        List<InsightSuggestion> suggestions = new ArrayList<>();
        int minCategoriesRequired = constraints.getMinCategoriesRequired();
        // The upper bound is exclusive and never below 10: a threshold of 8 gives 10, so 9
        // categories qualify and 10 do not.
        int allowedUniqueValues = Math.max(constraints.getUniqueValueThresholdForCount(), 10);
        int chartMaxCategories = constraints.getChartMaxCategories();
        // Headers with no column holder or mostly miscellaneous values are passed over without
        // using up the limit.
        for( int i = 0 , size = categoricalCols.size() ; i < size && suggestions.size() < limit; i++)
        {
            String header = categoricalCols.get(i);
            ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByHeader(header);
            if(Objects.isNull(columnDataHolder))
                continue;
            // skip columns that are mostly miscellaneous values
            if(tableDataHolder.getMiscellaneousValueRatio(columnDataHolder.getColumnIndex()) > 0.5)
                continue;
            int colIndex = columnDataHolder.getColumnIndex();
            int uniqueValuesCount = columnDataHolder.getUniqueValuesCount(true);
            // rowSize != uniqueValuesCount rejects columns where every row has its own value.
            if( uniqueValuesCount >= minCategoriesRequired && uniqueValuesCount < allowedUniqueValues && rowSize != uniqueValuesCount)
            {
                InsightSuggestion suggestion = new InsightSuggestion();
                suggestion.getCategoricalColumns().add(colIndex);
                // The same column serves as both category and value, since COUNT only tallies rows
                // per category.
                suggestion.getValueColumns().add(colIndex);

                suggestion.addAggregatedOperation("COUNT");
                suggestion.setChartType(ZiaConstants.ZiaChartType.AGGREGATED);
                // More categories than a chart can show turn the suggestion into a pivot
                // recommendation.
                suggestion.addRecommendationType(uniqueValuesCount > chartMaxCategories ? ZiaConstants.RecommendationType.PIVOT : ZiaConstants.RecommendationType.MIXED);
                suggestion.setWeightage(weightage);
                suggestion.setTitle(ZiaInsightUtils.getTitle("Count", new ArrayList<>(),Collections.singletonList(columnDataHolder.getHeaderName())));
                suggestions.add(suggestion);
            }
        }
        return suggestions;
    }
}
