/*
 * Groups a list of table ranges and infers how they relate: the axis the data series run along,
 * whether a first row and/or first column holds labels, and the direction in which tables are
 * joined. applyIntelligence runs the steps in a fixed order. It scores every table pair, picks
 * seriesIn from the most frequent similarity, then sorts and groups the tables by start row or
 * start column. It then infers labels from each group's first table, computes a confidence ratio
 * from pairs within groups, and derives the appending way. Each step reads fields set by earlier
 * ones, so getResult reports constructor defaults until applyIntelligence has run.
 */
package com.zoho.sheet.zia2.intelligence.tableintelligence;

import com.zoho.sheet.zia2.interfaces.ZiaTableProperties;
import com.zoho.sheet.zia2.utils.ZiaContentVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ZiaTableIntelligence {

    /**
     * Holds the list passed to the constructor, not a copy, so the in-place sort in
     * getAsOrganisedRange also reorders the caller's list.
     */
    private final List<ZiaTableProperties> tablePropertiesList;
    private SeriesIn seriesIn;
    private LabelBy labelBy;
    private AppendingWay appendingWay;
    /**
     * Fraction from 0 to 1 of within-group pairs whose detected appending way matches the expected
     * one; stays 0 until applyIntelligence runs.
     */
    private double confidenceRatio;
    private List<List<ZiaTableProperties>> organisedTableRange;
    /**
     * Keyed by Pair, whose equality uses only the order-independent label, so a lookup succeeds
     * whatever indices the looked-up Pair carries.
     */
    private Map<Pair, AppendingWay> appendingWayMap;

    /**
     * Not set by the constructor; it is null until updateAppendingWayNSimilarityMap runs, and
     * mostSuitableSeries iterates it.
     */
    private Map<Pair, ZiaTableIntelligenceHelper.SimilarBy> similarityMap;

    public ZiaTableIntelligence(List<ZiaTableProperties> tablePropertiesList) {
        this.tablePropertiesList = tablePropertiesList;
        this.seriesIn = SeriesIn.ROWS;
        this.labelBy = LabelBy.NONE;
        this.appendingWay = AppendingWay.VERTICAL;
        this.organisedTableRange = new ArrayList<>();
        this.appendingWayMap = new HashMap<>();
    }

    /**
     * Pairs are built and scored before getAsOrganisedRange sorts the list, so the indices used
     * inside updateAppendingWayNSimilarityMap point into the unsorted order. Grouping needs
     * seriesIn, labels and confidence need the groups, and the appending way needs seriesIn.
     */
    public void applyIntelligence() {
        List<Pair> pairList = getTableCombination(tablePropertiesList);
        updateAppendingWayNSimilarityMap(pairList);
        this.seriesIn = mostSuitableSeries();
        this.organisedTableRange = getAsOrganisedRange();
        this.labelBy = mostSuitableLabelBy();
        this.confidenceRatio = getConfidenceRatio(organisedTableRange);
        this.appendingWay = mostSuitableAppendingWay();
    }

    /**
     * COLS maps to HORIZONTAL, and ROWS, BOTH and NONE map to VERTICAL.
     */
    private AppendingWay mostSuitableAppendingWay() {
        AppendingWay expectedAppendingWay = seriesIn == SeriesIn.COLS ? AppendingWay.HORIZONTAL : AppendingWay.VERTICAL;
        if(confidenceRatio > 0.6){
            return expectedAppendingWay;
        }
        return expectedAppendingWay;
    }

    public ZiaTableIntelligenceResult getResult(){
        return new ZiaTableIntelligenceResult(organisedTableRange, labelBy, appendingWay, seriesIn, confidenceRatio);
    }

    /**
     * Counts each SimilarBy value over all pairs and converts the first value to reach the highest
     * count. A tie keeps the earlier value in the map's iteration order, because only a strictly
     * greater count replaces it. Example: ROW, COL, ROW give ROWS. With fewer than two tables
     * there are no pairs, and the result is NONE.
     */
    private SeriesIn mostSuitableSeries() {
        Map<ZiaTableIntelligenceHelper.SimilarBy, Integer> countMap = new HashMap<>();
        int maxValue = 0;
        SeriesIn significantSeries = SeriesIn.NONE;
        for (ZiaTableIntelligenceHelper.SimilarBy similarBy : similarityMap.values()) {
            Integer count = countMap.getOrDefault(similarBy, 0);
            countMap.put(similarBy,++count);
            if(count > maxValue){
                maxValue = count;
                significantSeries = getSeriesIn(similarBy);
            }
        }
        return significantSeries;
    }

    /**
     * Sorts by start row when seriesIn is ROWS, and by start column for every other value,
     * including BOTH and NONE. Tables with equal start index end up adjacent and share a group.
     * Example with ROWS: start rows 5, 0, 0 sort to 0, 0, 5 and give [[t2, t3], [t1]].
     */
    private List<List<ZiaTableProperties>> getAsOrganisedRange() {
        List<List<ZiaTableProperties>> result = new ArrayList<>();
        boolean isSeriesInRow = this.seriesIn == SeriesIn.ROWS;
        this.tablePropertiesList.sort(isSeriesInRow ? ZiaTableProperties.sortByStartRow() : ZiaTableProperties.sortByStartCol());
        int prevIndex = -1;
        List<ZiaTableProperties> group = null;
        for (ZiaTableProperties ziaTableProperties : tablePropertiesList) {
            int currIndex = isSeriesInRow ? ziaTableProperties.getStartRowIndex() : ziaTableProperties.getStartColIndex();
            // The -1 check makes the first table always open a group, so group is never null at
            // the add.
            if(prevIndex == -1 || prevIndex != currIndex){
                group = new ArrayList<>();
                result.add(group);
            }
            group.add(ziaTableProperties);
            prevIndex = currIndex;
        }
        return result;
    }

    /**
     * Reads only the first table of each group and the first entry of one of its type lists: the
     * first column type when seriesIn is ROWS, and the first row type otherwise. A flag turns
     * false only when some counted type is not STRING, and the flag for the other axis is never
     * tested and stays true. So ROWS yields BOTH or ROW, and any other seriesIn yields BOTH or
     * COL. BOTH results when every counted type is STRING or nothing was counted.
     */
    private LabelBy mostSuitableLabelBy() {
        Map<ZiaContentVO.Type, Integer> rowHeaderTypeCountMap = new HashMap<>();
        Map<ZiaContentVO.Type, Integer> colHeaderTypeCountMap = new HashMap<>();
        boolean isFRL = true, isFCL = true;
        for (List<ZiaTableProperties> ziaRanges : this.organisedTableRange) {
            ZiaTableProperties ziaTableProperties = ziaRanges.get(0);
            List<ZiaContentVO.Type> rowDataTypeList = ziaTableProperties.getRowDataTypeList();
            List<ZiaContentVO.Type> colDataTypeList = ziaTableProperties.getColDataTypeList();
            if (this.seriesIn != SeriesIn.ROWS) {
                if(!rowDataTypeList.isEmpty()){
                    ZiaContentVO.Type type = rowDataTypeList.get(0);
                    Integer count = colHeaderTypeCountMap.getOrDefault(type, 0);
                    colHeaderTypeCountMap.put(type, ++count);
                }
            }
            else if (!colDataTypeList.isEmpty()) {
                ZiaContentVO.Type type = colDataTypeList.get(0);
                Integer count = rowHeaderTypeCountMap.getOrDefault(type,0);
                rowHeaderTypeCountMap.put(type, ++count);
            }
        }

        if(this.seriesIn != SeriesIn.COLS){
            for (ZiaContentVO.Type type : rowHeaderTypeCountMap.keySet()) {
                if(type != ZiaContentVO.Type.STRING){
                    isFCL = false;
                    break;
                }
            }
        }

        if(this.seriesIn != SeriesIn.ROWS){
            for (ZiaContentVO.Type type : colHeaderTypeCountMap.keySet()) {
                if(type != ZiaContentVO.Type.STRING){
                    isFRL = false;
                    break;
                }
            }
        }

        if(isFRL && isFCL){
            return LabelBy.BOTH;
        }
        else if(isFRL)
            return LabelBy.ROW;
        else
            return isFCL ? LabelBy.COL : LabelBy.NONE;
    }

    /**
     * Only pairs inside one group are checked, against the direction in which members of a group
     * sit side by side. Example: one group of 3 tables gives 3 pairs, and 1 mismatch yields (3 -
     * 1) / 3 ≈ 0.67. With no pair checked nothing contradicts, and the result is 1.0.
     */
    private double getConfidenceRatio(List<List<ZiaTableProperties>> organisedTableRange) {
        // With COLS the groups share a start column, so members are expected to stack VERTICAL;
        // for every other seriesIn HORIZONTAL is expected.
        AppendingWay innerAppendingWay = this.seriesIn == SeriesIn.COLS ? AppendingWay.VERTICAL : AppendingWay.HORIZONTAL;
        int misMatchCount = 0;
        int totalCount = 0;
        for (List<ZiaTableProperties> ziaTableProperties : organisedTableRange) {
            // Pair indices here are relative to the group. The lookup still works because Pair
            // equality uses only the label, which does not depend on the tables' order. A null
            // result counts as a mismatch.
            List<Pair> tableCombination = getTableCombination(ziaTableProperties);
            for (Pair pair : tableCombination) {
                totalCount++;
                AppendingWay detectedAppendingWay = this.appendingWayMap.get(pair);
                if(detectedAppendingWay != innerAppendingWay){
                    misMatchCount++;
                }
            }
        }
        return totalCount == 0 ? 1.0 : (double)(totalCount - misMatchCount) / totalCount;

    }

    private SeriesIn getSeriesIn(ZiaTableIntelligenceHelper.SimilarBy similarBy) {
        switch (similarBy){
            case ROW: return SeriesIn.ROWS;
            case BOTH: return SeriesIn.BOTH;
            case COL: return SeriesIn.COLS;
            default: return SeriesIn.NONE;
        }
    }

    /**
     * Scores each pair once and stores its similarity and appending way under the same Pair key.
     * Both maps are rebuilt and then swapped in, replacing earlier results. The indices must be
     * valid for tablePropertiesList in its current order.
     */
    private void updateAppendingWayNSimilarityMap(List<Pair> pairList) {
        Map<Pair, AppendingWay> mAppendingWayMap = new HashMap<>();
        Map<Pair, ZiaTableIntelligenceHelper.SimilarBy> mSimilarityMap = new HashMap<>();
        for (Pair pair : pairList) {
            ZiaTableProperties table1 = this.tablePropertiesList.get(pair.table1Index);
            ZiaTableProperties table2 = this.tablePropertiesList.get(pair.table2Index);
            // Passing the computed similarity lets findAppendingWay skip its own recomputation,
            // which it does only for null.
            ZiaTableIntelligenceHelper.SimilarBy similarity = ZiaTableIntelligenceHelper.findSimilarity(table1, table2);
            AppendingWay mAppendingWay = ZiaTableIntelligenceHelper.findAppendingWay(table1, table2, similarity);
            mSimilarityMap.put(pair, similarity);
            mAppendingWayMap.put(pair,mAppendingWay);
        }
        this.appendingWayMap = mAppendingWayMap;
        this.similarityMap =  mSimilarityMap;
    }

    /**
     * Every unordered pair with i < j, so n tables give n(n-1)/2 pairs. The label names the two
     * ranges in label order, whichever of the tables comes first.
     */
    private List<Pair> getTableCombination(List<ZiaTableProperties> tablePropertiesList) {
        List<Pair> combination = new ArrayList<>();
        for (int i = 0; i < tablePropertiesList.size(); i++) {
            for (int j = i+1; j < tablePropertiesList.size(); j++) {
                ZiaTableProperties table1 = tablePropertiesList.get(i);
                ZiaTableProperties table2 = tablePropertiesList.get(j);
                String label = getPairLabel(table1, table2);
                Pair pair = new Pair(i, j, label);
                combination.add(pair);
            }
        }
        return combination;
    }

    private static String getPairLabel(ZiaTableProperties table1, ZiaTableProperties table2) {
        String label1 = table1.getRange().getRangeLabel(), label2 = table2.getRange().getRangeLabel();
        // Ordering the two labels makes the key symmetric: labels x and y give the same "x:y" in
        // either order, which lets Pair equality ignore the indices.
        return label1.compareTo(label2) <= 0 ? label1+":"+label2 : label2+":"+label1;
    }

    /**
     * Holds the values passed in; the grouped list is stored as given, not copied, and
     * getTableProperties returns that same list.
     */
    public static class ZiaTableIntelligenceResult{

        private final List<List<ZiaTableProperties>> tableProperties;
        private final LabelBy labelBy;
        private final AppendingWay appendingWay;
        private final SeriesIn seriesIn;
        private final double appendingConfidence;

        public ZiaTableIntelligenceResult(List<List<ZiaTableProperties>> tableProperties, LabelBy labelBy, AppendingWay appendingWay, SeriesIn seriesIn, double appendingConfidence) {
            this.tableProperties = tableProperties;
            this.labelBy = labelBy;
            this.appendingWay = appendingWay;
            this.seriesIn = seriesIn;
            this.appendingConfidence = appendingConfidence;
        }

        public List<List<ZiaTableProperties>> getTableProperties() {
            return tableProperties;
        }

        public LabelBy getLabelBy() {
            return labelBy;
        }

        public AppendingWay getAppendingWay() {
            return appendingWay;
        }

        public SeriesIn getSeriesIn() {
            return seriesIn;
        }

        public double getAppendingConfidence() {
            return appendingConfidence;
        }
    }

    /**
     * Identifies two tables by their order-independent label only. The indices serve lookups into
     * tablePropertiesList but take no part in equals or hashCode, so Pairs with different indices
     * and the same label are one map key.
     */
    private static class Pair {

        int table1Index;
        int table2Index;
        String label;

        public Pair(int table1Index, int table2Index, String label) {
            this.table1Index = table1Index;
            this.table2Index = table2Index;
            this.label = label;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            Pair pair = (Pair) o;
            return Objects.equals(this.label, pair.label);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.label);
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    public enum SeriesIn{
        ROWS, COLS, BOTH, NONE
    }

    public enum LabelBy{
        ROW, COL, BOTH, NONE
    }

    public enum AppendingWay{
        VERTICAL, HORIZONTAL
    }
}
