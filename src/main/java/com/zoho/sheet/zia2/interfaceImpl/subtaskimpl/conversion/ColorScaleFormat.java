/*
 * Walks numeric columns in ranking order and picks one, or two when there are 12 or more valid
 * numeric columns, for a color scale. A column qualifies when it is single-range, has no
 * serial-like header and has a zero negative cluster ratio. Its min-max deviation must be at least
 * 70 but not 100, and its values must change direction rarely but at least once. Each pick adds a
 * ColorscaleResponse to the holder's queue. The picked indices are then removed from the holder's
 * rankings, so later deciders see only the rest.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.ColorscaleResponse;
import com.zoho.sheet.zia2.conversionResponse.ZiaConversionResponse;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class ColorScaleFormat implements ZiaDecider {

    /**
     * Maximum percentage of direction breaks, read by checkAnomalyRate. Each analyze call writes
     * it, and as a static it is shared by all instances.
     */
    private static double anomalyRate;
    private static final int MAXCOLS_LIMIT = 12;
    private static final double MIN_MAX_RATIO = 70;
    /**
     * Indices of chosen columns. They accumulate on this instance and are not cleared between
     * analyze calls.
     */
    private final List<Integer> removeList = new ArrayList<>();

    @Override
    public void analyze(ZiaHolder holder) {
        long startTime = System.currentTimeMillis();
        ConversionHolder conversionHolder = holder.getConversionHolder();
        List<Integer> rankings = conversionHolder.getRankings();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        int rowSize = conversionHolder.getRowSize();
        // 40% for up to 1000 rows, 30% above that.
        anomalyRate = rowSize <= 1000 ? 40 : 30;
        generateColorScaleFormat(rankings, rowSize, conversionHolder, tableDataHolder);
        holder.addTimeLine(ZiaConstants.conversionTask.COLOR_SCALE, System.currentTimeMillis() - startTime, ZiaConstants.TaskType.SUBTASK);
    }

    private void generateColorScaleFormat(List<Integer> rankings, int rowSize, ConversionHolder conversionHolder, ZiaTableDataHolder tableDataHolder) {
        Queue<ZiaConversionResponse> colorscaleResponseQueue = conversionHolder.getColorscaleResponseQueue();
        int count = 0;
        int validNumColSize = conversionHolder.getValidNumCols().size();
        int limit = validNumColSize >= MAXCOLS_LIMIT ? 2 : 1;
        for (int i = 0; i < rankings.size() && count < limit; i++) {
            ZiaColumnDataHolder column = tableDataHolder.getColumnDataHolderByIndex(rankings.get(i));
            // Multi-range columns are skipped without counting toward the limit.
            if(column.isMultiRange()){
                continue;
            }
            ZiaRange columnRange = column.getColumnRange().get(0);
            double negativeClusterRatio = column.getConversionEssentials().getNegativeClusterRatio();
            if (!ConversionUtils.isSerialIncludedColumn(column.getHeaderName())) {
                List<Double> columnValues = ConversionUtils.retrieveColumnValues(column);
                double minMaxDeviation = ConversionUtils.calcMinMaxDeviation(columnValues);
                // For example, a deviation of 85 passes, while exactly 100 is rejected even though
                // it is above 70.
                if (checkAnomalyRate(columnValues, rowSize) && minMaxDeviation >= MIN_MAX_RATIO && minMaxDeviation != 100 && negativeClusterRatio == 0) {
                    ColorscaleResponse csResponse = new ColorscaleResponse(column.getHeaderName(),column.getColumnIndex(), columnRange, columnRange);
                    colorscaleResponseQueue.add(csResponse);
                    removeList.add(column.getColumnIndex());
                    count++;
                }
            }
        }
        if(count>0)
            filterUsedColumns(conversionHolder);
    }

    private boolean checkAnomalyRate(List<Double> columnValues, int rowSize) {
        // Needs at least two values. An equal first pair counts as descending.
        boolean ascStart = columnValues.get(0) < columnValues.get(1); // flag indicates ascending or descending
        int anomalyCount = 0;
        // Each break in the current direction counts as one anomaly. The direction is then re-read
        // from the next pair, and that pair is skipped. Trace [1,2,3,2,1]: ascending, break at
        // 3>2, direction reset to descending from 2,1, loop ends, count 1.
        for (int i = 1; i < columnValues.size() - 1; i++) {
            if ((ascStart && columnValues.get(i) > columnValues.get(i + 1)) || (!ascStart && columnValues.get(i) <= columnValues.get(i + 1))) {
                // restart the direction check from the next pair
                if (i + 1 != columnValues.size() - 1) {
                    ascStart = columnValues.get(i + 1) < columnValues.get(i + 2);
                    i++;
                }
                anomalyCount++;
            }
        }
        // Divides by the holder's row size, not the list length; the trace above with rowSize 5
        // gives 20%, which passes a 40% rate.
        double anomalyPercent = ((double) anomalyCount / rowSize) * 100;
        // A value list with no breaks at all is rejected.
        return anomalyPercent <= anomalyRate && anomalyPercent != 0;
    }

    private void filterUsedColumns(ConversionHolder conversionHolder) {
        ConversionUtils.deleteRankings(conversionHolder, removeList);
    }
}
