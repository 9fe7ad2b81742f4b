package com.zoho.sheet.zia2.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.sheet.zia2.ZiaTestTables;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaBotRecommendation;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaInsightDecision;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaInsightDecisionPreProcess;
import com.zoho.sheet.zia2.interfaceImpl.taskimpl.ZiaInsightSegregation;
import com.zoho.sheet.zia2.utils.ZiaConstants.RecommendationType;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import org.junit.jupiter.api.Test;

public class InsightJobTest {

    /**
     * Runs the insight job's four steps in order, as the host does.
     */
    public static Map<RecommendationType, List<InsightSuggestion>> insights(ZiaHolder holder) {
        new ZiaBotRecommendation(holder).run();
        new ZiaInsightDecisionPreProcess(holder).run();
        new ZiaInsightDecision(holder).run();
        new ZiaInsightSegregation(holder).run();
        return holder.getResponseHelper().getInsightSuggestions();
    }

    private static JSONObject meta(List<InsightSuggestion> suggestions, String title) {
        return suggestions.stream().filter(suggestion -> suggestion.getTitle().equals(title)).findFirst().orElseThrow().getMeta();
    }

    @Test
    public void suggestsChartsAndPivotsOverCategoriesNumbersAndDates() {
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(ZiaTestTables.sales()), null);
        Map<RecommendationType, List<InsightSuggestion>> insights = insights(holder);

        List<InsightSuggestion> mixed = insights.get(RecommendationType.MIXED);
        JSONObject sum = meta(mixed, "Sum of Units by Region");
        assertEquals("[3]", sum.getJSONArray("valueColumns").toString());
        assertEquals(0, sum.getJSONObject("axisColumn").getInt("index"));
        assertEquals("SUM", sum.getString("aggregation"));
        JSONObject average = meta(mixed, "Average of Unit Price by Product");
        assertEquals(1, average.getJSONObject("axisColumn").getInt("index"));
        assertEquals("AVERAGE", average.getString("aggregation"));
        JSONObject monthly = meta(mixed, "Monthly Sum of Units");
        assertEquals("MONTH", monthly.getJSONObject("axisColumn").getString("aggregation"));
        assertEquals(2, monthly.getJSONObject("axisColumn").getInt("index"));

        List<InsightSuggestion> charts = insights.get(RecommendationType.CHART);
        assertEquals("[5,3]", meta(charts, "Revenue vs Units").getJSONArray("valueColumns").toString());
        assertTrue(holder.getSubTaskTimeLine().stream().anyMatch(time -> time.getName().equals("ZiaInsightDecision")));
        assertTrue(holder.getMainTaskTimeLine().stream().anyMatch(time -> time.getName().equals("ZiaInsightSegregation")));
    }
}
