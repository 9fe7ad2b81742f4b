package com.zoho.sheet.zia2.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.sheet.zia2.ZiaTestTables;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaBotRecommendation;
import com.zoho.sheet.zia2.utils.ZiaHolder;

import java.util.List;

import net.sf.json.JSONArray;
import org.junit.jupiter.api.Test;

public class RecommendationJobTest {

    @Test
    public void questionsNameTheTablesHeaders() {
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(ZiaTestTables.sales()), null);
        new ZiaBotRecommendation(holder).run();
        List<String> headers = List.of("Region", "Product", "Order Date", "Units", "Unit Price", "Revenue", "Returned");

        List<String> questions = holder.getNlHelper().getRecommendation(5);
        assertEquals(5, questions.size());
        assertTrue(questions.stream().allMatch(question -> headers.stream().anyMatch(question::contains)));

        JSONArray regionQuestions = holder.getNlHelper().getSelectColQueries("Region");
        assertFalse(regionQuestions.isEmpty());
        for (Object question : regionQuestions) {
            assertTrue(question.toString().contains("Region"));
        }
    }
}
