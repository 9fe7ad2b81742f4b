/*
 * Picks one or two ranked numerical columns for a data bar suggestion, queues a DataBarResponse
 * for each, and passes the chosen indices to ConversionUtils.deleteRankings. A column qualifies
 * only when its calcMinMaxDeviation result is at most 70, its negative cluster ratio is zero, its
 * three bins are balanced within 60 percent, and its values change direction often enough relative
 * to the row count. analyze sets the limit and anomaly rate on the instance, and the helpers read
 * them from there.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.DataBarResponse;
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
import java.util.Queue;

public class DataBarFormat implements ZiaDecider{

	/**
	 * This list grows with each chosen column index and is not cleared here; filterUsedColumns
	 * passes its contents to deleteRankings.
	 */
	private List<Integer> removeList = new ArrayList<>();
	private static final double MAX_DATARANGE = 70d;
	private static final int MAXCOLS_LIMIT = 12;
	private int limit;
	private static final double DISTRIBUTION_PER = 60d;
	private double anomalyRate;

	@Override
	public void analyze(ZiaHolder holder) {

		long startTime = System.currentTimeMillis();

		ConversionHolder conversionHolder = holder.getConversionHolder();
		ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
		int rowSize = conversionHolder.getRowSize();
		List<Integer> rankings = conversionHolder.getRankings();
		Queue<ZiaConversionResponse> dataBarResponseQueue = conversionHolder.getDataBarResponseQueue();
		int validNumColsSize = conversionHolder.getValidNumCols().size();

		// Twelve or more valid numerical columns allow two data bars, otherwise one. Tables of up
		// to 1000 rows need a 30 percent anomaly rate, and larger tables need 40.
		limit = (validNumColsSize >= MAXCOLS_LIMIT) ? 2 : 1;
		anomalyRate = (rowSize <= 1000) ? 30d : 40d;

		if(!rankings.isEmpty()){
			generateDataBarFormat(rankings, dataBarResponseQueue, tableDataHolder, conversionHolder);
		}
		holder.addTimeLine(ZiaConstants.conversionTask.DATABAR, System.currentTimeMillis() - startTime, ZiaConstants.TaskType.SUBTASK);
	}


	/**
	 * Walks the rankings in order until limit columns qualify. Each entry is a column index looked
	 * up in the table holder, and only the first content range and column range of a column are
	 * used.
	 */
	private void generateDataBarFormat(List<Integer> numericalCols, Queue<ZiaConversionResponse> dataBarResponseQueue, ZiaTableDataHolder tableDataHolder, ConversionHolder conversionHolder) {
		int count = 0;
		for (int i = 0; i < numericalCols.size() && count < limit; i++ ){
			ZiaColumnDataHolder numCol = tableDataHolder.getColumnDataHolderByIndex(numericalCols.get(i)); 
			if(!numCol.isMultiRange()) {
				List<Double> columnValues = ConversionUtils.retrieveColumnValues(numCol);
				// binningHelper gets its own copy, so nothing it does to that list can change the
				// order of columnValues, which checkAnomalyRate reads.
				List<Double> copyColumnValues = new ArrayList<>(columnValues);
				double negativeClusterRatio =  numCol.getConversionEssentials().getNegativeClusterRatio();
				double dataRange = ConversionUtils.calcMinMaxDeviation(columnValues);
				List<ArrayList<Double>> quartiles = ConversionUtils.binningHelper(copyColumnValues, 3.0d);
				List<Integer> binSizes = new ArrayList<>();
				for(int j = 0; j < 3; j++){
					binSizes.add(quartiles.get(j).size());
				}
				ZiaRange contentRange = numCol.getColumnContentRange().get(0);
				ZiaRange columnRange = numCol.getColumnRange().get(0);
				
				if(dataRange <= MAX_DATARANGE && negativeClusterRatio == 0 && checkDistribution(binSizes) && checkAnomalyRate(columnValues, conversionHolder.getRowSize())){
					DataBarResponse dbResponse = new DataBarResponse(numCol.getHeaderName(), numCol.getColumnIndex(), contentRange, columnRange);
					dataBarResponseQueue.add(dbResponse);
					removeList.add(numCol.getColumnIndex());
					count++;
					
				}
			}
		}
		// Rankings are edited only when at least one column was chosen.
		if(count>0)
			filterUsedColumns(conversionHolder);
	}

	/**
	 * After sorting, the smallest bin must be at least 60 percent of the largest. For example,
	 * sizes 5, 7 and 8 give 62.5 and pass, while 4, 7 and 9 give 44.4 and fail.
	 */
	private boolean checkDistribution(List<Integer> binSizes) {
		Collections.sort(binSizes);
		int size = binSizes.size();
		int lowValue = binSizes.get(0);
		int highValue = binSizes.get(size-1);
		double percentage = (100d*lowValue)/highValue;
		return percentage >= DISTRIBUTION_PER;
	}

	/**
	 * Counts the breaks in the current rising or falling run. After each break, the direction is
	 * reset from the next pair and that pair is skipped. It reads the first two values, so the
	 * list must hold at least two. For example, 1, 3, 2, 4 over 4 rows starts rising and breaks at
	 * 3 to 2, giving 1 anomaly, which is 25 percent.
	 */
	private boolean checkAnomalyRate(List<Double> columnValues, int rowSize) {
		boolean ascStart = columnValues.get(0) < columnValues.get(1);
		int anomalyCount = 0;
		for(int i = 1; i < columnValues.size()-1; i++){
			// An equal pair breaks a falling run but not a rising one.
			if((ascStart && columnValues.get(i) > columnValues.get(i+1)) || (!ascStart && columnValues.get(i) <= columnValues.get(i+1))){
				if(i+1 != columnValues.size()-1) {
					ascStart = columnValues.get(i + 1) < columnValues.get(i + 2);
					i++;
				}
				anomalyCount++;
			}
		}
		double anomalyPercent = (((double) anomalyCount / rowSize) * 100);
		return anomalyPercent >= anomalyRate;
	}

	private void filterUsedColumns(ConversionHolder conversionHolder) {
		ConversionUtils.deleteRankings(conversionHolder, removeList);
	}
}
