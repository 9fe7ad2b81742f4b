/*
 * Collects the six kinds of insight suggestions from the decision holder into one list and drops
 * those marked skip. It orders the rest by weightage from highest to lowest. It then splits them
 * by recommendation type into MIXED, CHART and PIVOT lists, which replace those keys in the
 * response helper's insight map.
 */
package com.zoho.sheet.zia2.interfaceImpl.taskimpl;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ZiaInsightSegregation extends ZiaTaskAbstract {

    public ZiaInsightSegregation(ZiaHolder holder) {
        super(holder);
    }

    @Override
    public void execute() {
        InsightDecisionHolder decisionHolder = holder.getInsightDecisionHolder();
        List<InsightSuggestion> suggestionList = new ArrayList<>();
        suggestionList.addAll(decisionHolder.getCatNumSuggestions());
        suggestionList.addAll(decisionHolder.getCatCatSuggestions());
        suggestionList.addAll(decisionHolder.getDateCatSuggestions());
        suggestionList.addAll(decisionHolder.getDateNumSuggestions());
        suggestionList.addAll(decisionHolder.getCategoricalCountSuggestions());
        suggestionList.addAll(decisionHolder.getNumberColumnSuggestions());
        // Reversing the int comparator puts the highest weightage first. The stream sort is
        // stable, so equal weights keep the order in which the six lists were added, and each
        // bucket below inherits this ordering.
        suggestionList = suggestionList.stream()
                .filter(i -> !i.isSkip())
                .sorted(Collections.reverseOrder(
                        Comparator.comparingInt(InsightSuggestion::getWeightage)))
                .collect(Collectors.toCollection(ArrayList::new));
        List<InsightSuggestion> mixedSuggestions = new ArrayList<>(),
                chartSuggestions = new ArrayList<>(),
                pivotSuggestions = new ArrayList<>();
        for (InsightSuggestion suggestion : suggestionList) {
            Set<ZiaConstants.RecommendationType> types = suggestion.getRecommendationTypes();
            // MIXED wins outright: because of the continue, a suggestion with types {MIXED, CHART,
            // PIVOT} lands only in the mixed list.
            if (types.contains(ZiaConstants.RecommendationType.MIXED)) {
                mixedSuggestions.add(suggestion);
                continue;
            } else if (types.contains(ZiaConstants.RecommendationType.CHART)) {
                chartSuggestions.add(suggestion);
            }
            // Checked independently of CHART, so {CHART, PIVOT} goes into both lists; a suggestion
            // with none of the three types is left out entirely.
            if (types.contains(ZiaConstants.RecommendationType.PIVOT)) {
                pivotSuggestions.add(suggestion);
            }
        }
        Map<ZiaConstants.RecommendationType, List<InsightSuggestion>> segregatedSuggestions = holder.getResponseHelper().getInsightSuggestions();
        segregatedSuggestions.put(ZiaConstants.RecommendationType.MIXED, mixedSuggestions);
        segregatedSuggestions.put(ZiaConstants.RecommendationType.CHART, chartSuggestions);
        segregatedSuggestions.put(ZiaConstants.RecommendationType.PIVOT, pivotSuggestions);
    }

}
