/*
 * Carries the decisions of one insight run between its stages: recommended column names grouped by
 * column type, the column pairs chosen for each kind of insight, the run's InsightProperties, and
 * the best number and date columns. It also owns six suggestion lists, one for each kind of chart
 * pairing. The lists are created once and handed out by their getters, so callers fill them in
 * place instead of setting them. The other fields stay null until their setters run, except the
 * day-count map, which starts empty.
 */
package com.zoho.sheet.zia2.utils.ziabeans.insight;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class InsightDecisionHolder {

    /**
     * Null until setRecommendedColumns is called; the getter returns the map itself, not a copy.
     */
    private Map<ZiaConstants.ColumnType, List<String>> recommendedColumns;
    /**
     * Each insight kind maps to the column pairs for it; ZiaCombinationVO equality ignores pair
     * order.
     */
    private Map<ZiaConstants.InsightCombination, List<ZiaCombinationVO>> insightCombinationMap;
    private InsightProperties insightProperties;


    /**
     * Null means no best number column has been chosen yet.
     */
    private List<String> bestNumColumn = null;

    /**
     * Null means no best date column has been chosen yet.
     */
    private ZiaColumnDataHolder bestDateCol = null;
    /**
     * Starts empty rather than null, so it can be read before setNumberOfDays is called.
     */
    private Map<String,Integer> numberOfDays = new HashMap<>();

    /**
     * Final and exposed by getters, so all six lists are added to in place and shared with every
     * caller.
     */
    private final List<InsightSuggestion> numberColumnSuggestions = new ArrayList<>();
    private final List<InsightSuggestion> categoricalCountSuggestions = new ArrayList<>();
    private final List<InsightSuggestion> catNumSuggestions = new ArrayList<>();
    private final List<InsightSuggestion> catCatSuggestions = new ArrayList<>();
    private final List<InsightSuggestion> dateCatSuggestions = new ArrayList<>();
    private final List<InsightSuggestion> dateNumSuggestions = new ArrayList<>();
    private JSONObject response;


    public Map<ZiaConstants.ColumnType, List<String>> getRecommendedColumns() {
        return recommendedColumns;
    }

    public void setRecommendedColumns(
            Map<ZiaConstants.ColumnType, List<String>> recommendedColumns) {
        this.recommendedColumns = recommendedColumns;
    }

    public Map<ZiaConstants.InsightCombination, List<ZiaCombinationVO>> getInsightCombinationMap() {
        return insightCombinationMap;
    }

    public void setInsightCombinationMap(
            Map<ZiaConstants.InsightCombination, List<ZiaCombinationVO>> insightCombinationMap) {
        this.insightCombinationMap = insightCombinationMap;
    }

    public List<InsightSuggestion> getNumberColumnSuggestions() {
        return numberColumnSuggestions;
    }


    public InsightProperties getInsightProperties() {
        return insightProperties;
    }

    public void setInsightProperties(InsightProperties insightProperties) {
        this.insightProperties = insightProperties;
    }

    public List<InsightSuggestion> getCategoricalCountSuggestions() {
        return categoricalCountSuggestions;
    }

    public List<InsightSuggestion> getCatNumSuggestions() {
        return catNumSuggestions;
    }

    public List<InsightSuggestion> getCatCatSuggestions() {
        return catCatSuggestions;
    }

    public List<InsightSuggestion> getDateCatSuggestions() {
        return dateCatSuggestions;
    }

    public List<InsightSuggestion> getDateNumSuggestions() {
        return dateNumSuggestions;
    }


    public List<String> getBestNumColumn() {
        return bestNumColumn;
    }

    public void setBestNumColumn(List<String> colName) {
        this.bestNumColumn = colName;
    }


    public ZiaColumnDataHolder getBestDateCol() {
        return bestDateCol;
    }

    public void setBestDateCol(ZiaColumnDataHolder bestDateCol) {
        this.bestDateCol = bestDateCol;
    }


    public Map<String,Integer> getNumberOfDays() {
        return numberOfDays;
    }

    /**
     * Replaces the map; a map obtained earlier from getNumberOfDays is no longer the one held.
     */
    public void setNumberOfDays(
            Map<String,Integer> numberOfDays) {
        this.numberOfDays = numberOfDays;
    }
}
