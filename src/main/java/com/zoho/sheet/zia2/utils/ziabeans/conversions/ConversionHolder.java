/*
 * Gathers the data columns being converted, their split into numerical, categorical, date and time
 * lists, and one queue per kind of conversion response. Callers fill the kind lists through
 * getters or setters and may drop entries with the remove methods, which match on column range
 * containment. Producers add responses to a particular queue through its getter, and consumers
 * read all of them through getResponseQueues, which hands back the same queue objects in a fixed
 * order. Correlation combinations and rankings are carried alongside as plain lists.
 */
package com.zoho.sheet.zia2.utils.ziabeans.conversions;

import com.zoho.sheet.zia2.conversionResponse.ZiaConversionResponse;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class ConversionHolder {

    /**
     * The constructor keeps the caller's list itself rather than a copy, so removeColumn also
     * changes the list the caller passed in.
     */
    private List<ZiaColumnDataHolder> dataColumns;
    /**
     * Stored exactly as given and never checked against the lengths of the columns.
     */
    private int rowSize;
    /**
     * The numerical, categorical, date and time lists start empty in the constructor, so their
     * getters never return null unless a setter passes null.
     */
    private List<ZiaColumnDataHolder> numericalCols;

    private List<ZiaColumnDataHolder> categoricalCols;
    private List<ZiaColumnDataHolder> dateCols;
    private List<ZiaColumnDataHolder> timeCols;
    /**
     * Not set by the constructor, so getValidNumCols returns null until setValidNumCols is called.
     */
    private List<ZiaColumnDataHolder> validNumCols;
    /**
     * Each queue is final and has no setter, so every getter and getResponseQueues share the same
     * instances for the holder's lifetime.
     */
    private final Queue<ZiaConversionResponse> rowDateQueue = new ArrayDeque<>();
    private final Queue<ZiaConversionResponse> rowIdQueue = new ArrayDeque<>();
    private final Queue<ZiaConversionResponse> outlierResponseQueue = new ArrayDeque<>();
    private final Queue<ZiaConversionResponse> timeSeriesResponseQueue = new ArrayDeque<>();
    private final Queue<ZiaConversionResponse> skewnessResponseQueue = new ArrayDeque<>();
    private final Queue<ZiaConversionResponse> conditonalFormatResponseQueue = new ArrayDeque<>();
    private final Queue<ZiaConversionResponse> colorscaleResponseQueue = new ArrayDeque<>();
    private final Queue<ZiaConversionResponse> dataBarResponseQueue = new ArrayDeque<>();
    private final Queue<ZiaConversionResponse> iconSetResponseQueue = new ArrayDeque<>();
    private final Queue<ZiaConversionResponse> miscResponseQueue = new ArrayDeque<>();
    /**
     * Both start as empty lists, and the setters replace the list instead of adding to it.
     */
    private List<ZiaCombinationVO> corCombos = new ArrayList<>();
    private List<Integer> rankings = new ArrayList<>();

    public ConversionHolder(List<ZiaColumnDataHolder> dataColumns, int rowSize) {
        this.dataColumns = dataColumns;
        this.rowSize = rowSize;
        this.numericalCols = new ArrayList<>();
        this.categoricalCols = new ArrayList<>();
        this.dateCols = new ArrayList<>();
        this.timeCols = new ArrayList<>();
    }

    public List<ZiaColumnDataHolder> getDataColumns() {
        return dataColumns;
    }

    public void setDataColumns(List<ZiaColumnDataHolder> dataColumns) {
        this.dataColumns = dataColumns;
    }

    /**
     * Removes only the first column whose range contains dataRange. Stopping right after the
     * removal also avoids reading indices that shifted. If nothing matches, the list is left
     * unchanged.
     */
    public void removeColumn(ZiaRange dataRange){
        for (int i = 0; i < this.dataColumns.size(); i++) {
            if(dataColumns.get(i).getColumnRange().contains(dataRange)) {
                dataColumns.remove(i);
                break;
            }
        }
    }

    /**
     * Follows the same first-match rule as removeColumn, but works only on the numerical list, so
     * the same column stays in dataColumns.
     */
    public void removeNumericalColumn(ZiaRange dataRange){
        for (int i = 0; i < this.numericalCols.size(); i++) {
            if(numericalCols.get(i).getColumnRange().contains(dataRange)) {
                numericalCols.remove(i);
                break;
            }
        }
    }

    /**
     * Follows the same first-match rule, applied to the categorical list only.
     */
    public void removeCategoricalColumn(ZiaRange dataRange){
        for (int i = 0; i < this.categoricalCols.size(); i++) {
            if(categoricalCols.get(i).getColumnRange().contains(dataRange)) {
                categoricalCols.remove(i);
                break;
            }
        }
    }

    /**
     * Follows the same first-match rule, applied to the date list only.
     */
    public void removeDateColumn(ZiaRange dataRange){
        for (int i = 0; i < this.dateCols.size(); i++) {
            if(dateCols.get(i).getColumnRange().contains(dataRange)) {
                dateCols.remove(i);
                break;
            }
        }
    }

    public int getRowSize() {
        return rowSize;
    }

    public void setRowSize(int rowSize) {
        this.rowSize = rowSize;
    }

    public List<ZiaColumnDataHolder> getNumericalCols() {
        return numericalCols;
    }

    public void setNumericalCols(List<ZiaColumnDataHolder> numericalCols) {
        this.numericalCols = numericalCols;
    }

    public List<ZiaColumnDataHolder> getCategoricalCols() {
        return categoricalCols;
    }

    public void setCategoricalCols(List<ZiaColumnDataHolder> categoricalCols) {
        this.categoricalCols = categoricalCols;
    }

    public List<ZiaColumnDataHolder> getDateCols() {
        return dateCols;
    }

    public void setDateCols(List<ZiaColumnDataHolder> dateCols) {
        this.dateCols = dateCols;
    }

    /**
     * A new list is built on each call, but it holds the live queues, so polling through it
     * empties the holder's queues. The order is time series, row id, outlier, row date, skewness,
     * conditional format, color scale, data bar, icon set, then misc. That order differs from the
     * field order, and consumers walking the list see responses in this sequence.
     */
    public List<Queue<ZiaConversionResponse>> getResponseQueues(){
        List<Queue<ZiaConversionResponse>> responseList = new ArrayList<>();
        responseList.add(timeSeriesResponseQueue);
        responseList.add(rowIdQueue);
        responseList.add(outlierResponseQueue);
        responseList.add(rowDateQueue);
        responseList.add(skewnessResponseQueue);
        responseList.add(conditonalFormatResponseQueue);
        responseList.add(colorscaleResponseQueue);
        responseList.add(dataBarResponseQueue);
        responseList.add(iconSetResponseQueue);
        responseList.add(miscResponseQueue);
        return responseList;
    }

    public Queue<ZiaConversionResponse> getRowDateQueue() {
        return rowDateQueue;
    }

    public Queue<ZiaConversionResponse> getColorscaleResponseQueue() {
        return colorscaleResponseQueue;
    }


    public Queue<ZiaConversionResponse> getConditonalFormatResponseQueue() {
        return conditonalFormatResponseQueue;
    }

    public Queue<ZiaConversionResponse> getIconSetResponseQueue() {
        return iconSetResponseQueue;
    }

    public Queue<ZiaConversionResponse> getMiscResponseQueue() {
        return miscResponseQueue;
    }

    public Queue<ZiaConversionResponse> getOutlierResponseQueue() {
        return outlierResponseQueue;
    }

    public Queue<ZiaConversionResponse> getRowIdQueue() {
        return rowIdQueue;
    }

    public Queue<ZiaConversionResponse> getSkewnessResponseQueue() {
        return skewnessResponseQueue;
    }

    public Queue<ZiaConversionResponse> getTimeSeriesResponseQueue() {
        return timeSeriesResponseQueue;
    }

    public List<ZiaCombinationVO> getCorCombos(){
        return this.corCombos;
    }

    public void setCorCombos(List<ZiaCombinationVO> corCombos) {
        this.corCombos = corCombos;
    }

    /**
     * Can return null, unlike the other column-list getters.
     */
    public List<ZiaColumnDataHolder> getValidNumCols() {
        return validNumCols;
    }

    public void setValidNumCols(List<ZiaColumnDataHolder> validNumCols) {
        this.validNumCols = validNumCols;
    }
    
    public List<Integer> getRankings() {
        return rankings;
    }

    public void setRankings(List<Integer> rankings) {
        this.rankings = rankings;
    }

    public List<ZiaColumnDataHolder> getTimeCols() {
        return timeCols;
    }

    public void setTimeCols(List<ZiaColumnDataHolder> timeCols) {
        this.timeCols = timeCols;
    }

    public Queue<ZiaConversionResponse> getDataBarResponseQueue() {
        return dataBarResponseQueue;
    }
}
