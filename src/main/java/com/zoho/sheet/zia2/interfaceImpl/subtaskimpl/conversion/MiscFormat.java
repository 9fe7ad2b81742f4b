/*
 * Suggests a formula-based conditional format for at most one or two ranked numeric columns whose
 * row order breaks its trend often. It runs only while the responses already queued cover at most
 * 75% of the table's columns. analyze sums every response queue, derives valueLimit from the row
 * count, then screens each ranked column with checkAnomalyRate. For a passing column, keyList
 * sorts its distinct values, and the rows held by the five smallest are compared with those held
 * by the five largest to set the boolean flag on MiscResponse. Unlike the other subtasks here,
 * chosen columns stay in the rankings.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.MiscResponse;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class MiscFormat implements ZiaDecider{

    private int maxRow;

    /**
     * Share of rows used as valueLimit on tables of 20 rows or fewer.
     */
    private static final double LIMITER_PER = 0.2;
    /**
     * Minimum percentage of rows that must be trend breaks.
     */
    private static final double ANAMOLY_RATE = 30.0;

    @Override
    public void analyze(ZiaHolder holder) {
        long startTime = System.currentTimeMillis();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        ConversionHolder conversionHolder = holder.getConversionHolder();
        maxRow = conversionHolder.getRowSize();
        List<Integer> rankList = conversionHolder.getRankings();

        int totalColumns = tableDataHolder.getAllColumnDataHolders().size();

        // With nothing ranked the method returns before addTimeLine, so no timeline entry is
        // recorded.
        if(rankList.isEmpty()){
            return;
        }

        List<Queue<ZiaConversionResponse>> responseQueues = conversionHolder.getResponseQueues();
        Queue<ZiaConversionResponse> miscResponseQueue = conversionHolder.getMiscResponseQueue();

        int validNumColsSize = conversionHolder.getValidNumCols().size();
        int limit = validNumColsSize >= 12 ? 2 : 1;

        int responseSize = 0;
        for (Queue<ZiaConversionResponse> responseQueue : responseQueues) {
            responseSize += responseQueue.size();
        }

        // For example, 6 queued responses on 10 columns is 60% and analysis continues, while 8 is
        // 80% and the column loop is skipped.
        double responsePercent = ((double)responseSize/totalColumns)*100.0;
        double maxResponseRatio = 75.0;
        // 15 rows give (int)3.0 = 3 and 9 rows give (int)1.8 = 1; any table above 20 rows gets a
        // fixed 5.
        int valueLimit = maxRow <= 20 ? (int)(maxRow*LIMITER_PER) : 5;

        if(responsePercent <= maxResponseRatio && !rankList.isEmpty()){

            int count=0;

            // Rankings are taken in order until limit responses have been queued.
            for(int j=0; j<rankList.size() && count<limit; j++){

                ZiaColumnDataHolder numColumn = tableDataHolder.getColumnDataHolderByIndex(rankList.get(j));

                if (numColumn.isMultiRange()) {
                    continue;
                }

                ZiaRange columnContentRange = numColumn.getColumnContentRange().get(0);
                ZiaRange columnRange = numColumn.getColumnRange().get(0);

                List<Double> columnValues = ConversionUtils.retrieveColumnValues(numColumn);

                if(ConversionUtils.isSerialIncludedColumn(numColumn.getHeaderName())){
                    continue;
                }

                if(checkAnomalyRate(columnValues,conversionHolder.getRowSize())){

                    Map<String, Set<Integer>> uniqueValueIndicesMap = numColumn.getUniqueValueIndicesMap(true);
                    // Distinct values are sorted numerically, so the first and last five entries
                    // are the smallest and largest values.
                    List<Double> keyArray = keyList(uniqueValueIndicesMap);

                    int minOccupancy, maxOccupancy;
                    minOccupancy = maxOccupancy = 0;

                    // Sums the rows held by up to five of the smallest distinct values; with fewer
                    // than five distinct values, this loop and the next cover the same keys.
                    for(int i=0;i<Math.min(5, keyArray.size());i++){
                        minOccupancy += uniqueValueIndicesMap.get(keyArray.get(i).toString()).size();
                    }
                    // Walks back from the end over up to five of the largest distinct values.
                    for(int i=keyArray.size()-1;i>=Math.max(0, keyArray.size()-5);i--){
                        maxOccupancy += uniqueValueIndicesMap.get(keyArray.get(i).toString()).size();
                    }

                    // A valueLimit of 0 or 1, which means tables under 10 rows, never yields a
                    // misc response.
                    if(valueLimit>1){
                        // When the largest values fill more rows, the flag is false; for example,
                        // smallest 4 rows against largest 9 rows.
                        if(minOccupancy < maxOccupancy){  // Maximum occupancy > Minimum occupancy
                            MiscResponse miscResponse = new MiscResponse(numColumn.getHeaderName(),numColumn.getColumnIndex(), columnContentRange, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA, false, columnRange, valueLimit);
                            miscResponseQueue.add(miscResponse);
                            count++;
                        }
                        else{   // Minimum occupancy >= Maximum occupancy
                            // Ties land here too, so three distinct values (both sums equal)
                            // always give true.
                            MiscResponse miscResponse = new MiscResponse(numColumn.getHeaderName(),numColumn.getColumnIndex(), columnContentRange, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA, true, columnRange, valueLimit);
                            miscResponseQueue.add(miscResponse);
                            count++;
                        }
                    }


                }
            }
        }

        holder.addTimeLine(ZiaConstants.conversionTask.MISC, (System.currentTimeMillis() - startTime), ZiaConstants.TaskType.SUBTASK);
    }


    /**
     * Parses every key as a double and sorts numerically, so "10" comes after "9"; a key that
     * isn't numeric makes parseDouble throw.
     */
    private List<Double> keyList(Map<String, Set<Integer>> uniqueValueIndicesMap){

        List<Double> keyArray = new ArrayList<>();
        Set<String> keySet = uniqueValueIndicesMap.keySet();

        for (String k : keySet){
            keyArray.add(Double.parseDouble(k));
        }

        Collections.sort(keyArray);
        return keyArray;
    }

    /**
     * Same trend-break count as IconSetFormat but with a fixed threshold. For 5,4,6,3 with rowSize
     * 4, the start is descending (5<4 is false), 4<=6 is a break, the trend is re-read from 6<3
     * and that pair skipped. That gives 1 break, which is 25% and fails 30%.
     */
    private boolean checkAnomalyRate(List<Double> columnValues, int rowSize){
        boolean ascStart;
        ascStart = columnValues.get(0) < columnValues.get(1);

        int anomalyCount = 0;

        // count the breaks in the ascending / descending trend
        for(int i=1; i<columnValues.size()-1; i++ ){
            if((ascStart && columnValues.get(i) > columnValues.get(i+1)) || ((!ascStart && columnValues.get(i) <= columnValues.get(i+1)))){
                if ((i + 1) != columnValues.size() - 1) {
                    ascStart = columnValues.get(i + 1) < columnValues.get(i + 2);
                    i++;
                }
                anomalyCount+=1;
            }
        }

        // The percentage is taken over the holder's row count rather than the number of values.
        double anomalyPercent = ((double)anomalyCount/rowSize)*100;
        return (anomalyPercent >= ANAMOLY_RATE);
    }
}
