/*
 * Splits a parsed query response into its parts: the constructor keeps the response and calls init
 * once, which copies out the other object and the operations, groupBy, where and columns arrays
 * for the getters. The recommendation-type set starts empty and is returned as the same mutable
 * instance.
 */
package com.zoho.sheet.zia2.utils.ziabeans.query;

import com.zoho.sheet.zia2.utils.ZiaConstants;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ZiaQueryHelper {

    private JSONObject other;
    private JSONArray operations, groupBy, whereJSON, columns, dateGroupBy;
    private final JSONObject queryResponse;
    private final Set<ZiaConstants.RecommendationType> visualizations;

    public ZiaQueryHelper(JSONObject queryResponse) {
        visualizations = new HashSet<>();
        this.queryResponse = queryResponse;
        init(queryResponse);
    }

    private void init(JSONObject queryResponse) {
        // Each opt lookup yields null when its key is missing or holds another JSON type, so these
        // getters may return null.
        this.other = queryResponse.optJSONObject("other");
        this.operations = queryResponse.optJSONArray("operations");
        this.groupBy = queryResponse.optJSONArray("groupBy");
        this.whereJSON = queryResponse.optJSONArray("where");
        this.columns = queryResponse.optJSONArray("columns");
        JSONObject time = queryResponse.optJSONObject("time");
        // Date grouping is read only when a time object exists and its type is exactly groupby;
        // otherwise dateGroupBy stays null.
        if (Objects.nonNull(time) && time.optString("type").equals("groupby")) {
            this.dateGroupBy = time.optJSONArray("values");
        }
    }

    public JSONObject getOther() {
        return other;
    }

    public JSONArray getOperations() {
        return operations;
    }

    public JSONArray getGroupBy() {
        return groupBy;
    }

    public JSONArray getWhereJSON() {
        return whereJSON;
    }

    public JSONArray getColumns() {
        return columns;
    }

    public JSONObject getQueryResponse() {
        return queryResponse;
    }

    public JSONArray getDateGroupBy() {
        return dateGroupBy;
    }

    public Set<ZiaConstants.RecommendationType> getVisualizations() {
        return visualizations;
    }
}
