/*
 * Suggests time-series formatting by pairing top-ranked numeric columns with date or time columns
 * whose values run in a strict order. analyze first filters the holder's date and time columns
 * through getProperDateCol and getProperTimeCol, which both rely on checkDateTimeOrder, and uses
 * the date list whenever it is non-empty. For each chosen single-range numeric column it queues a
 * TimeSeriesFormatResponse on the holder's time-series queue and records the column index in
 * removeList. If any response was queued, filterUsedColumns passes removeList to
 * ConversionUtils.deleteRankings.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.TimeSeriesFormatResponse;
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
import java.util.Date;
import java.util.List;
import java.util.Queue;

public class TimeSeriesConversionFormat implements ZiaDecider {

    /**
     * Indices of numeric columns already paired in analyze, handed to
     * ConversionUtils.deleteRankings by filterUsedColumns.
     */
    List<Integer> removeList = new ArrayList<>();

    private static final int COLS_LIMIT = 12;   // at or above this many numeric cols, two ranked cols are suggested instead of one
    /**
     * Consecutive date values must be fewer than this many whole days apart.
     */
    private static final int DAYS_DIFF = 7;

    @Override
    public void analyze(ZiaHolder holder) {
        long startTime = System.currentTimeMillis();

        ConversionHolder conversionHolder = holder.getConversionHolder();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        Queue<ZiaConversionResponse> timeSeriesResponseQueue = conversionHolder.getTimeSeriesResponseQueue();
        List<ZiaColumnDataHolder> dateCols = conversionHolder.getDateCols();
        List<ZiaColumnDataHolder> timeCols = conversionHolder.getTimeCols();
        List<ZiaColumnDataHolder> properDateCols = getProperDateCol(dateCols);
        List<ZiaColumnDataHolder> properTimeCols = getProperTimeCol(timeCols);

        List<Integer> rankings = conversionHolder.getRankings();
        int validNumColsSize = conversionHolder.getValidNumCols().size();

        // With no qualifying date or time column there is nothing to pair, and the early return
        // skips the timeline entry.
        if(properTimeCols.isEmpty() && properDateCols.isEmpty()){
            return;
        }

        // A lone valid numeric column with a single ranking gets no time-series suggestion.
        if(validNumColsSize == 1 && rankings.size() == 1){
            return;
        }

        // Date columns take priority; time columns are used only when no date column qualifies.
        List<ZiaColumnDataHolder> timeSeriesCols = !properDateCols.isEmpty() ? properDateCols : properTimeCols;

        if(!rankings.isEmpty()) {
            // For example, 12 valid numeric columns give a limit of 2 and 11 give a limit of 1.
            int limit = validNumColsSize >= COLS_LIMIT ? 2 : 1;
            int count = 0;
            // count advances only for single-range columns, so the n-th suggestion uses the n-th
            // proper date or time column, and the suggestions stop when those run out.
            for (int i = 0; i < limit && count <= limit && count < timeSeriesCols.size(); i++) {
                ZiaColumnDataHolder numColumn = tableDataHolder.getColumnDataHolderByIndex(rankings.get(i)); // the best numCol based on rank
                int improperIndices = numColumn.getConversionEssentials().getImproperDataIndices().size();
                int missingIndices = numColumn.getMissingIndices().size();
                if(!numColumn.isMultiRange()) {
                    ZiaRange numContentRange = numColumn.getColumnContentRange().get(0);
                    ZiaRange columnRange = numColumn.getColumnRange().get(0);
                    // The first content and column ranges are used because multi-range columns
                    // were excluded above; the improper and missing counts are reduced to yes/no
                    // flags.
                    TimeSeriesFormatResponse timeSeriesFormatResponse = new TimeSeriesFormatResponse(numColumn.getHeaderName(), timeSeriesCols.get(count).getHeaderName(), numColumn.getColumnIndex(), numContentRange, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA, improperIndices > 0, missingIndices > 0, columnRange);
                    timeSeriesResponseQueue.add(timeSeriesFormatResponse);
                    // filter col
                    removeList.add(numColumn.getColumnIndex());
                    count++;
                }
            }
            // Rankings are pruned only when at least one response was queued.
            if(count>0)
                filterUsedColumns(conversionHolder);
        }
        holder.addTimeLine(ZiaConstants.conversionTask.TIME_SERIES, System.currentTimeMillis() - startTime, ZiaConstants.TaskType.SUBTASK);
    }

    private List<ZiaColumnDataHolder> getProperTimeCol(List<ZiaColumnDataHolder> timeCols) {
        List<ZiaColumnDataHolder> properTimeCols = new ArrayList<>();
        for(ZiaColumnDataHolder timeCol : timeCols){
            if(!timeCol.getConversionEssentials().isMixType() && checkDateTimeOrder(timeCol, true)){  // timeCol cannot be suggested if colType is mixType
                properTimeCols.add(timeCol);
            }
        }
        return properTimeCols;
    }

    private List<ZiaColumnDataHolder> getProperDateCol(List<ZiaColumnDataHolder> dateCols) {
        List<ZiaColumnDataHolder> properDateCols = new ArrayList<>();
        for(ZiaColumnDataHolder dateCol : dateCols){
            if(!dateCol.getConversionEssentials().isMixType() && checkDateTimeOrder(dateCol, false)){
                properDateCols.add(dateCol);
            }
        }
        return properDateCols;
    }

    /**
     * Returns true when all values are distinct and every consecutive pair keeps the direction set
     * by the first two values; date columns also need each gap under DAYS_DIFF days, while time
     * columns skip that gap check.
     */
    private boolean checkDateTimeOrder(ZiaColumnDataHolder dateCol, Boolean isTimeType) {

        List<Integer> rowIndices = dateCol.getRowIndices();
        // Any repeated value rejects the column, since the unique count must equal the number of
        // rows.
        if(dateCol.getUniqueValuesCount(true) != rowIndices.size()) return false;

        boolean isAsc = false;
        Date date1 = (Date) dateCol.getContentVO(rowIndices.get(0)).getActualObj();
        Date date2 = (Date) dateCol.getContentVO(rowIndices.get(1)).getActualObj();
        // Equal or later second value leaves isAsc false, so the column is checked as descending.
        if (date1.before(date2)) isAsc = true;
        //isAsc is true means ascending order
        //isAsc is false means descending order

        for(int i = 1; i < rowIndices.size(); i++){
            Date prevDate = (Date) dateCol.getContentVO(rowIndices.get(i - 1)).getActualObj();
            Date currDate = (Date) dateCol.getContentVO(rowIndices.get(i)).getActualObj();
            // In ascending mode each value must be strictly later than the one before it.
            if(isAsc && !currDate.after(prevDate)){
                return false;
            }
            if(!isAsc && prevDate.before(currDate)){
                return false;
            }
            if(!isTimeType) {
                long difference_In_Time = Math.abs(prevDate.getTime() - currDate.getTime());
                // Milliseconds are turned into whole days and then reduced modulo 365; for
                // example, dates three days apart give 259,200,000 ms, which is 3 days and passes,
                // while seven days apart gives 7 and fails.
                long difference_In_Days = (difference_In_Time / (1000 * 60 * 60 * 24)) % 365;
                if (difference_In_Days >= DAYS_DIFF) { // consecutive dates this many days apart or more are not treated as a time series
                    return false;
                }
            }
        }
        return true;
    }

    private void filterUsedColumns(ConversionHolder conversionHolder) {
        ConversionUtils.deleteRankings(conversionHolder, removeList);
    }
}
