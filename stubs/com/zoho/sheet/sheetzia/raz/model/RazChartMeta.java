/*
 * Stand-in for the spreadsheet host's chart description, which cannot be had outside the host.
 */
package com.zoho.sheet.sheetzia.raz.model;

import com.zoho.sheet.sheetzia.ZSZiaConstants;

import java.util.List;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class RazChartMeta {

    private String chartTitle;
    private List<Integer> valueColumns;
    private RazColumn axisColumn;
    private RazColumn legendColumn;
    private ZSZiaConstants.ChartAggregation aggOperation;
    private RazChartFilter chartFilter;

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public void setValueColumns(List<Integer> valueColumns) {
        this.valueColumns = valueColumns;
    }

    public void setAxisColumn(RazColumn axisColumn) {
        this.axisColumn = axisColumn;
    }

    public void setLegendColumn(RazColumn legendColumn) {
        this.legendColumn = legendColumn;
    }

    public void setAggOperation(ZSZiaConstants.ChartAggregation aggOperation) {
        this.aggOperation = aggOperation;
    }

    public void setChartFilter(RazChartFilter chartFilter) {
        this.chartFilter = chartFilter;
    }

    /**
     * Every field that was set, and none that was not.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        if (Objects.nonNull(chartTitle)) {
            json.put("title", chartTitle);
        }
        if (Objects.nonNull(valueColumns)) {
            json.put("valueColumns", JSONArray.fromObject(valueColumns));
        }
        if (Objects.nonNull(axisColumn)) {
            json.put("axisColumn", axisColumn.toJson());
        }
        if (Objects.nonNull(legendColumn)) {
            json.put("legendColumn", legendColumn.toJson());
        }
        if (Objects.nonNull(aggOperation)) {
            json.put("aggregation", aggOperation.name());
        }
        if (Objects.nonNull(chartFilter)) {
            json.put("filter", chartFilter.toJson());
        }
        return json;
    }

    public static class RazColumn {
        private final int index;
        private final ZSZiaConstants.ColumnAggregation aggregation;

        public RazColumn(int index, ZSZiaConstants.ColumnAggregation aggregation) {
            this.index = index;
            this.aggregation = aggregation;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            json.put("index", index);
            json.put("aggregation", aggregation.name());
            return json;
        }
    }

    public static class RazChartFilter {
        private final int column;
        private final int limit;
        private final ZSZiaConstants.FilterOperation operation;

        public RazChartFilter(int column, int limit, ZSZiaConstants.FilterOperation operation) {
            this.column = column;
            this.limit = limit;
            this.operation = operation;
        }

        JSONObject toJson() {
            JSONObject json = new JSONObject();
            json.put("column", column);
            json.put("limit", limit);
            json.put("operation", operation.name());
            return json;
        }
    }
}
