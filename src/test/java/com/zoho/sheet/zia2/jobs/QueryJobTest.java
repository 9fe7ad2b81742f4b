package com.zoho.sheet.zia2.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.sheet.zia2.ZiaTestTables;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaBotRecommendation;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.query.ZiaQueryResponder;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.query.ZiaQueryResponseParser;
import com.zoho.sheet.zia2.utils.ZiaConstants.RecommendationType;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaQueryUtils;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.junit.jupiter.api.Test;

public class QueryJobTest {

    private static ZiaHolder holder;

    private static Map<RecommendationType, List<InsightSuggestion>> ask(String query) {
        holder = ZiaTestTables.holder(ZiaTestTables.cells(ZiaTestTables.sales()), query);
        new ZiaBotRecommendation(holder).run();
        new ZiaQueryResponder(holder).run();
        new ZiaQueryResponseParser(holder).run();
        return holder.getResponseHelper().getQuerySuggestions();
    }

    @Test
    public void answersWithChartPivotOrFormula() {
        Map<RecommendationType, List<InsightSuggestion>> answers = ask("sum of Revenue by Region");
        InsightSuggestion chart = answers.get(RecommendationType.CHART).get(0);
        assertEquals(List.of(0), chart.getCategoricalColumns());
        assertEquals(List.of(5), chart.getValueColumns());
        assertEquals("Sum of Revenue by Region", chart.getTitle());
        assertEquals("SUM", chart.getMeta().getString("aggregation"));
        InsightSuggestion pivot = answers.get(RecommendationType.PIVOT).get(0);
        assertEquals(List.of(0), pivot.getCategoricalColumns());
        assertEquals(List.of(5), pivot.getValueColumns());
        assertFalse(answers.containsKey(RecommendationType.FORMULA));

        answers = ask("sum of Revenue where Region is East");
        InsightSuggestion formula = answers.get(RecommendationType.FORMULA).get(0);
        assertEquals(List.of(5), formula.getValueColumns());
        assertEquals(List.of("SUM"), formula.getAggregatedOperation());
        JSONObject condition = ((JSONArray) formula.getMetaData().get("where")).getJSONObject(0);
        assertEquals("A2:A41;\"=East\"", ZiaQueryUtils.mapConditionToFormulaString(condition, holder.getTableDataHolder()));
        assertEquals("A2:A41=\"East\"", ZiaQueryUtils.mapConditionToFilterFormulaString(condition, holder.getTableDataHolder()));
        assertFalse(answers.containsKey(RecommendationType.CHART));

        answers = ask("what is the weather like");
        assertFalse(answers.containsKey(RecommendationType.CHART));
        assertFalse(answers.containsKey(RecommendationType.PIVOT));
        assertTrue(answers.values().stream().flatMap(List::stream).allMatch(suggestion -> suggestion.getValueColumns().isEmpty()));
    }

    @Test
    public void anUnbuildableFormulaLeavesThePivot() {
        for (int run = 0; run < 3; run++) {
            Map<RecommendationType, List<InsightSuggestion>> answers = ask("sum of Revenue and average of Units where Region is East");
            assertFalse(answers.containsKey(RecommendationType.FORMULA));
            assertEquals(List.of(5, 3), answers.get(RecommendationType.PIVOT).get(0).getValueColumns());
        }
    }

    @Test
    public void aLoneTopOnACategoryKeepsItsFilter() {
        InsightSuggestion pivot = ask("top 3 Product where Region is East").get(RecommendationType.PIVOT).get(0);
        assertEquals(List.of("COUNT"), pivot.getAggregatedOperation());
        JSONObject filter = pivot.getMeta().getJSONObject("filter");
        assertEquals("TOP", filter.getString("operation"));
        assertEquals(3, filter.getInt("limit"));
    }
}
