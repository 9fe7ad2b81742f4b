/*
 * Mutable holder that collects four kinds of suggestion results: insight and query suggestions
 * grouped by recommendation type, conversion suggestions keyed by string, and word-sense
 * suggestions as JSON objects. Each collection is created empty with the object, and its getter
 * hands back that same collection, so callers fill it in place rather than through setters.
 */
package com.zoho.sheet.zia2.utils;

import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZiaResponseHelper {
    private final Map<ZiaConstants.RecommendationType,List<InsightSuggestion>> insightSuggestions = new HashMap<>();
    /**
     * Values are plain Objects, so readers must cast them to whatever the writer stored.
     */
    private final Map<String, Object> conversionSuggestions = new HashMap<>();
    private final Map<ZiaConstants.RecommendationType, List<InsightSuggestion>> querySuggestions = new HashMap<>();
    private final List<JSONObject>  wordSenseSuggestions = new ArrayList<>();
    public ZiaResponseHelper() {
    }

    public Map<ZiaConstants.RecommendationType, List<InsightSuggestion>> getInsightSuggestions() {
        return insightSuggestions;
    }

    public Map<String, Object> getConversionSuggestions() {
        return conversionSuggestions;
    }

    public Map<ZiaConstants.RecommendationType, List<InsightSuggestion>> getQuerySuggestions() {
        return querySuggestions;
    }

    public List<JSONObject> getWordSenseSuggestions() {
        return wordSenseSuggestions;
    }
}
