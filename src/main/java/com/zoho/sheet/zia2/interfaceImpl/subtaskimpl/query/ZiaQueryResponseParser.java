/*
 * Turns the query helper already on the shared holder into recommendations. It first decides which
 * visualization types fit the query and records them in the query helper's set. It then builds one
 * suggestion per recorded type and appends it to the response helper's query-suggestion map.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.query;

import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.ZiaSubTaskAbstract;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaQueryUtils;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;
import com.zoho.sheet.zia2.utils.ziabeans.query.ZiaQueryHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ZiaQueryResponseParser extends ZiaSubTaskAbstract {
	public ZiaQueryResponseParser(ZiaHolder holder) {
		super(holder);
	}

	@Override
	public void execute() throws Exception {
		ZiaQueryHelper queryHelper = holder.getQueryHelper();
		// Must come first, because createResponse only iterates the types this step adds to the
		// set.
		updatePossibleVisualizations(queryHelper);
		createResponse(queryHelper, holder.getResponseHelper().getQuerySuggestions());
	}

	private void createResponse(ZiaQueryHelper queryHelper, Map<ZiaConstants.RecommendationType, List<InsightSuggestion>> querySuggestions) {
		Set<ZiaConstants.RecommendationType> visualizations = queryHelper.getVisualizations();
		for (ZiaConstants.RecommendationType visualization : visualizations) {
			InsightSuggestion suggestion;
			switch (visualization) {
				case CHART:
					suggestion = ZiaQueryUtils.getChartRecommendations(holder);
					break;
				case PIVOT:
					suggestion = ZiaQueryUtils.getPivotRecommendations(holder);
					break;
				case FORMULA:
					suggestion = ZiaQueryUtils.getFormulaRecommendations(holder);
					break;
				default:
					return;
			}
			// A type whose builder returns null adds nothing to the map, and the loop moves on to
			// the next type.
			if(Objects.isNull(suggestion)){
				continue;
			}
			suggestion.addRecommendationType(visualization);
			// Appends to any list already stored under this type; otherwise a new list is created
			// and put into the map.
			List<InsightSuggestion> suggestions = querySuggestions.getOrDefault(visualization, new ArrayList<>());
			suggestions.add(suggestion);
			querySuggestions.put(visualization, suggestions);
		}
	}

	private void updatePossibleVisualizations(ZiaQueryHelper queryHelper) {
		JSONObject other = queryHelper.getOther();
		JSONArray whereJSON = queryHelper.getWhereJSON();
		JSONArray groupBy = queryHelper.getGroupBy();
		JSONArray operations = queryHelper.getOperations();
		Set<ZiaConstants.RecommendationType> visualizations = queryHelper.getVisualizations();
		// True only when there is at least one operation and the operations pass the DISTRIBUTION
		// check; when true, both CHART and PIVOT are added regardless of their own checks.
		boolean suitableForMixedRecommendation = !operations.isEmpty() && ZiaQueryUtils.containsOnlyPossibleOperations(operations, new HashSet<String>(Collections.singletonList("DISTRIBUTION")), 1);
		if(
				ZiaQueryUtils.isSuitableForChart(other, whereJSON, groupBy, operations) ||
						suitableForMixedRecommendation
		){
			visualizations.add(ZiaConstants.RecommendationType.CHART);
		}
		if(
				ZiaQueryUtils.isSuitableForPivot(other, operations) ||
						suitableForMixedRecommendation
		){
			visualizations.add(ZiaConstants.RecommendationType.PIVOT);
		}
		// FORMULA has no such shortcut and depends only on its own check.
		if(
				ZiaQueryUtils.isSuitableForFormula(other, operations)
		){
			visualizations.add(ZiaConstants.RecommendationType.FORMULA);
		}
	}
}
