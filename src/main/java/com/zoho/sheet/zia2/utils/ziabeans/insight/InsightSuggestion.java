/*
 * Describes one chart suggestion: title, chart and visualization type, categorical, value and date
 * column indexes, aggregation names, date grouping, an optional top-N filter, weightage and flags.
 * getMeta turns these into a RazChartMeta JSON, taking the axis from the first date column, else
 * the first categorical column, and the legend from a second categorical column. equals and
 * hashCode use only the chart type, visualization type and the two column lists, so suggestions
 * that differ only in title, weightage or filter count as duplicates. ZiaFilter is an immutable
 * value for the row limit.
 */
package com.zoho.sheet.zia2.utils.ziabeans.insight;

import com.zoho.sheet.sheetzia.ZSZiaConstants;
import com.zoho.sheet.sheetzia.raz.model.RazChartMeta;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.sf.json.JSONObject;

public class InsightSuggestion {

    /**
     * Empty title and NORMAL chart type are the defaults until the setters run.
     */
    private String title = "";
    private ZiaConstants.ZiaChartType chartType = ZiaConstants.ZiaChartType.NORMAL;
    private String visualizationType = ZiaConstants.ZiaChartVisualizationType.DEFAULT;
    /**
     * Null means getMeta adds no chart filter.
     */
    private ZiaFilter filter;
    /**
     * getMeta reads only the first name; each must match a ChartAggregation constant.
     */
    private final List<String> aggregatedOperation = new ArrayList<>();

    private int weightage;
    private ZiaConstants.ZiaDateAggregationType dateGrouping = ZiaConstants.ZiaDateAggregationType.NONE;
    /**
     * skip and legendReq default to false.
     */
    private boolean skip, logScaleReq = false, legendReq;

    private final Map<String, Object> metaData;
    private final List<Integer> categoricalColumns = new ArrayList<>();
    private final List<Integer> valueColumns = new ArrayList<>();
    /**
     * Only the first date index is used, as the chart axis.
     */
    private final List<Integer> dateColumns;
    private final Set<ZiaConstants.RecommendationType> recommendationTypes;

    /**
     * Starts with empty lists and set and no filter; columns are added through the getters' lists.
     */
    public InsightSuggestion() {
        this.metaData = new HashMap<>();
        this.recommendationTypes = new HashSet<>();
        this.dateColumns = new ArrayList<>();
        this.filter = null;

    }



    public ZiaConstants.ZiaChartType getChartType() {
        return chartType;
    }

    public void setChartType(ZiaConstants.ZiaChartType chartType) {
        this.chartType = chartType;
    }

    public String getVisualizationType() {
        return visualizationType;
    }

    public void setVisualizationType(String visualizationType) {
        this.visualizationType = visualizationType;
    }

    public List<String> getAggregatedOperation() {
        return aggregatedOperation;
    }

    public void addAggregatedOperation(String aggregatedOperation) {
        this.aggregatedOperation.add(aggregatedOperation);
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    public List<Integer> getCategoricalColumns() {
        return categoricalColumns;
    }

    public List<Integer> getValueColumns() {
        return valueColumns;
    }

    public List<Integer> getDateColumns() {
        return dateColumns;
    }

    public Set<ZiaConstants.RecommendationType> getRecommendationTypes() {
        return recommendationTypes;
    }

    public void addRecommendationType(ZiaConstants.RecommendationType type) {
        this.recommendationTypes.add(type);

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWeightage() {
        return weightage;
    }

    public void setWeightage(int weightage) {
        this.weightage = weightage;
    }

    public ZiaConstants.ZiaDateAggregationType getDateGrouping() {
        return dateGrouping;
    }

    public void setDateGrouping(ZiaConstants.ZiaDateAggregationType dateGrouping) {
        this.dateGrouping = dateGrouping;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public boolean isLegendReq() {
        return legendReq;
    }

    public void setLegendReq(boolean legendReq) {
        this.legendReq = legendReq;
    }

    public ZiaFilter getFilter() {
        return filter;
    }

    public void setFilter(ZiaFilter filter) {
        this.filter = filter;
    }

    public boolean isLogScaleReq() {
        return logScaleReq;
    }

    public void setLogScaleReq(boolean logScaleReq) {
        this.logScaleReq = logScaleReq;
    }

    /**
     * Builds the chart description for this suggestion and returns it as JSON.
     */
    public JSONObject getMeta() {

        RazChartMeta meta = new RazChartMeta();

        meta.setChartTitle(this.title);
        meta.setValueColumns(this.valueColumns);


        if (!this.dateColumns.isEmpty()) {
            Integer dateIndex = this.dateColumns.get(0);
            // valueOf throws IllegalArgumentException unless a ColumnAggregation constant has the
            // same name as the date grouping, the NONE default included.
            ZSZiaConstants.ColumnAggregation dateAgg = ZSZiaConstants.ColumnAggregation.valueOf(this.dateGrouping.name());
            RazChartMeta.RazColumn axisColumn = new RazChartMeta.RazColumn(dateIndex, dateAgg);
            meta.setAxisColumn(axisColumn);

        } else if (!this.categoricalColumns.isEmpty()) {

            Integer catIndex = this.categoricalColumns.get(0);
            RazChartMeta.RazColumn axisColumn = new RazChartMeta.RazColumn(catIndex, ZSZiaConstants.ColumnAggregation.ACTUAL);
            meta.setAxisColumn(axisColumn);

        }

        // Example: categorical [1,2] with no date gives axis 1 and legend 2; date [4] with
        // categorical [1] gives axis 4 with the date grouping and legend 1.
        if (this.categoricalColumns.size() > 1) {
            Integer catIndex = this.categoricalColumns.get(1);
            RazChartMeta.RazColumn legendColumn = new RazChartMeta.RazColumn(catIndex, ZSZiaConstants.ColumnAggregation.ACTUAL);
            meta.setLegendColumn(legendColumn);

        } else if (!this.dateColumns.isEmpty() && !this.categoricalColumns.isEmpty()) {
            Integer catIndex = this.categoricalColumns.get(0);
            RazChartMeta.RazColumn legendColumn = new RazChartMeta.RazColumn(catIndex, ZSZiaConstants.ColumnAggregation.ACTUAL);
            meta.setLegendColumn(legendColumn);
        }

        // With no aggregation names, the chart plots raw values as ACTUAL.
        if (!aggregatedOperation.isEmpty()) {
            ZSZiaConstants.ChartAggregation aggOperation = ZSZiaConstants.ChartAggregation.valueOf(this.aggregatedOperation.get(0));
            meta.setAggOperation(aggOperation);
        } else {
            meta.setAggOperation(ZSZiaConstants.ChartAggregation.ACTUAL);
        }

        // Needs at least one value column, since the filter is applied to the first one; an empty
        // list throws IndexOutOfBoundsException.
        if (Objects.nonNull(this.filter)) {

            // The type string must name a FilterOperation constant, e.g. "TOP" from getTop5Filter.
            ZSZiaConstants.FilterOperation filterType = ZSZiaConstants.FilterOperation.valueOf(this.filter.getType());
            RazChartMeta.RazChartFilter chartFilter = new RazChartMeta.RazChartFilter(valueColumns.get(0), this.filter.getLimit(),
                    filterType
            );
            meta.setChartFilter(chartFilter);
        }

        return meta.toJson();
    }

    /**
     * This equals has to be updated as more recommendations come in.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InsightSuggestion that = (InsightSuggestion) o;
        // Title, weightage, date columns, aggregations, flags and filter are not compared; the
        // column lists go through ZiaUtilities.hasSameValues.
        return chartType == that.chartType
                && Objects.equals(visualizationType, that.visualizationType)
                && ZiaUtilities.hasSameValues(categoricalColumns, that.categoricalColumns)
                && ZiaUtilities.hasSameValues(valueColumns, that.valueColumns);
    }

    /**
     * True only when at least one aggregation is set and the chart type is not NORMAL.
     */
    public boolean isAggregatedChartSuggestion() {
        return (this.aggregatedOperation.size() > 0 && this.getChartType() != ZiaConstants.ZiaChartType.NORMAL);
    }

    /**
     * Built from what equals compares; the column lists count by size only, since equals ignores
     * their order.
     */
    @Override
    public int hashCode() {
        return Objects.hash(chartType, visualizationType, categoricalColumns.size(), valueColumns.size());
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Immutable; every getter returns a value fixed at construction.
     */
    public static
    class ZiaFilter {

        private final int limit;
        private final String type;
        private final String limitBy;
        private final boolean enabled;

        /**
         * Default: limit -1, type and limitBy "NONE", disabled.
         */
        public ZiaFilter() {

            this.limit = -1;
            this.type = "NONE";
            this.limitBy = "NONE";
            this.enabled = false;
        }

        public ZiaFilter(int limit, String type, String limitBy, boolean enabled) {
            this.limit = limit;
            this.type = type;
            this.limitBy = limitBy;
            this.enabled = enabled;
        }

        /**
         * Keeps the five top values, with an empty limitBy and enabled.
         */
        public static ZiaFilter getTop5Filter() {
            return new ZiaFilter(5, "TOP", "", true);
        }

        /**
         * Returns a new disabled default filter on each call.
         */
        public static ZiaFilter getInstance() {
            return new ZiaFilter();
        }

        public int getLimit() {
            return limit;
        }

        public String getType() {
            return type;
        }

        public String getLimitBy() {
            return limitBy;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
