/*
 * Suggests an icon-set format for at most one or two ranked numeric columns. A column qualifies
 * when its values fall into three roughly equal bins and its row order breaks its trend often.
 * analyze sets the per-run limit and anomaly threshold from the holder, then generateIconSetFormat
 * walks the rankings and uses checkDistribution and checkAnomalyRate as two gates in turn. The
 * indices of chosen columns collect in removeList and are then deleted from the rankings, so later
 * subtasks skip them. removeList is instance state that is never cleared here, so it grows across
 * calls on the same instance.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.IconSetResponse;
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

public class IconSetFormat implements ZiaDecider {

	/**
	 * Minimum size of the smallest bin as a percentage of the largest; bins of 40, 25 and 35 give
	 * 25/40 = 62.5%, which passes.
	 */
	private static final double DISTRIBUTION_PER = 50.0d;
	private final List<Integer> removeList = new ArrayList<>();
	private int limit;
	private double anomalyRate;

	@Override
	public void analyze(ZiaHolder holder) {
		long startTime = System.currentTimeMillis();
		ConversionHolder conversionHolder = holder.getConversionHolder();
		ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
		List<Integer> rankList = conversionHolder.getRankings();
		int validNumColsSize = conversionHolder.getValidNumCols().size();
		// Twelve or more valid numeric columns allow two icon-set suggestions, otherwise only one.
		limit = validNumColsSize >= 12 ? 2 : 1;
		int rowSize = conversionHolder.getRowSize();
		// Tables of up to 1000 rows need trend breaks in at least 30% of rows; larger tables need
		// 40%.
		anomalyRate = rowSize <= 1000 ? 30.0d : 40.0d;
		generateIconSetFormat(rankList, conversionHolder, tableDataHolder);
		holder.addTimeLine(ZiaConstants.conversionTask.ICON_SET, (System.currentTimeMillis() - startTime), ZiaConstants.TaskType.SUBTASK);
	}

	private void generateIconSetFormat(List<Integer> numericalCols, ConversionHolder conversionHolder, ZiaTableDataHolder tableDataHolder) {
		Queue<ZiaConversionResponse> iconSetResponseQueue = conversionHolder.getIconSetResponseQueue();
		int count=0;

		// Rankings are visited in order, so the highest-ranked qualifying columns are picked
		// first, and the loop stops as soon as count reaches limit.
		for(int j=0; j<numericalCols.size() && count<limit; j++){

			ZiaColumnDataHolder column = tableDataHolder.getColumnDataHolderByIndex(numericalCols.get(j));
			if (column.isMultiRange()) {
				continue;
			}

			// Only the first range is read; multi-range columns were skipped just above.
			ZiaRange columnRange = column.getColumnRange().get(0);

			if(ConversionUtils.isSerialIncludedColumn(column.getHeaderName())){
				continue;
			}

			List<Double>  columnValues = ConversionUtils.retrieveColumnValues(column);
			// Binning runs on a copy, so columnValues keeps the row order that checkAnomalyRate
			// reads and is not touched by binningHelper.
			List<Double> copyColumnValues = new ArrayList<>(columnValues);
			List<ArrayList<Double>> binnedlist = ConversionUtils.binningHelper(copyColumnValues,3d);

			List<Integer> binSizes = new ArrayList<>();
			// Three bins were requested, so the first three entries hold the bin sizes compared by
			// checkDistribution.
			for(int i=0;i<3;i++){ // Get the binsize of each bin
				binSizes.add(binnedlist.get(i).size());
			}

			if(checkDistribution(binSizes)){ // check if distribution is even

				if(checkAnomalyRate(columnValues, conversionHolder.getRowSize())){

					// Three icons is the default; a temperature header takes precedence over a
					// rating header.
					String iconName = ZiaConstants.ICON_NAMES.THREE_ICONS.name();
					if(ConversionUtils.isTemperatureColumn(column.getHeaderName())){
						iconName = ZiaConstants.ICON_NAMES.WEATHER.name();
					}
					else if(ConversionUtils.isRatingColumn(column.getHeaderName())){
						iconName = ZiaConstants.ICON_NAMES.STARS.name();
					}
					IconSetResponse iconSetResponse = new IconSetResponse(column.getHeaderName(),column.getColumnIndex(), columnRange, iconName,"WEATHER", columnRange);
					iconSetResponseQueue.add(iconSetResponse);
					// Remembered so filterUsedColumns can drop this column from the rankings after
					// the loop.
					removeList.add(column.getColumnIndex());
					count++;
				}
			}
		}

		// The rankings are only changed when at least one response was queued.
		if(count>0)
			filterUsedColumns(conversionHolder);


	}

	private boolean checkDistribution(List<Integer> binSizes){

		// The sort is in place, so index 0 holds the smallest bin and the last index holds the
		// largest.
		Collections.sort(binSizes);

		int size = binSizes.size();
		int lowValue = binSizes.get(0);
		int highValue = binSizes.get(size-1);

		double percentage = (100.0*lowValue)/highValue;


		return (percentage>=DISTRIBUTION_PER);
	}

	private void filterUsedColumns(ConversionHolder conversionHolder){
		ConversionUtils.deleteRankings(conversionHolder,removeList);
	}

	/**
	 * Counts breaks in the direction set by the first pair. For 1,3,2,4,5 with rowSize 5, the
	 * start is ascending, 3>2 is one break, the trend resets from 2<4 and the pair is skipped, and
	 * 4<5 is fine. That gives 1 break, which is 20% and fails a 30% threshold.
	 */
	private boolean checkAnomalyRate(List<Double> columnValues, int rowSize){

		boolean ascStart = columnValues.get(0) < columnValues.get(1);
		int anomalyCount = 0;

		// count the breaks in the ascending / descending trend
		for(int i=1; i<columnValues.size()-1; i++ ){
			if((ascStart && columnValues.get(i) > columnValues.get(i+1)) || ((!ascStart && columnValues.get(i) <= columnValues.get(i+1)))){
				// After a break the direction is re-read from the next pair, which is then skipped
				// so one dip is not counted twice; on the last pair there is no i+2, so no reset
				// happens.
				if ((i + 1) != columnValues.size() - 1) {
					ascStart = columnValues.get(i + 1) < columnValues.get(i + 2);
					i++;
				}
				anomalyCount+=1;
			}
		}

		// The percentage is taken over the holder's row count, not over the size of the value
		// list.
		double anomalyPercent = ((double)anomalyCount/rowSize)*100;
		return (anomalyPercent>=anomalyRate);

	}
}
