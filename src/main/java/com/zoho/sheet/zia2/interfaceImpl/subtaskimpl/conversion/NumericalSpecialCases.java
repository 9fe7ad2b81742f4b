/*
 * Flags at most one or two ranked columns whose values form both positive and negative clusters
 * without either one dominating. For each, it queues a conditional-format response and a two-icon
 * icon-set response that share the same ranges. The dominance threshold comes from the dataset's
 * size bucket, based on the row count. Chosen column indices collect in removeList and are deleted
 * from the rankings after the loop, so later subtasks skip them.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.ConditionalFormatResponse;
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
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ZiaConversionEssentials;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class NumericalSpecialCases implements ZiaDecider {

	/**
	 * Grows across calls on the same instance, since nothing here clears it.
	 */
	private final List<Integer> removeList = new ArrayList<>();
	private static final int MAXCOLS_LIMIT = 12;

	@Override
	public void analyze(ZiaHolder holder) {
		long startTime = System.currentTimeMillis();
		ConversionHolder conversionHolder = holder.getConversionHolder();
		ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
		List<ZiaRange> tableContentRange = tableDataHolder.getTableContentRange();
		Queue<ZiaConversionResponse> conditonalFormatResponseQueue = conversionHolder.getConditonalFormatResponseQueue();
		Queue<ZiaConversionResponse> iconSetResponseQueue = conversionHolder.getIconSetResponseQueue();
		List<Integer> rankings=conversionHolder.getRankings();
		int rowSize=conversionHolder.getRowSize();

		int count=0;
		int validNumColsSize = conversionHolder.getValidNumCols().size();
		// Twelve or more valid numeric columns allow two suggestions, otherwise only one.
		int limit = validNumColsSize >= MAXCOLS_LIMIT ? 2 : 1;
		if(!rankings.isEmpty()){
			for(int i=0; i<rankings.size() && count<limit; i++) {
				ZiaColumnDataHolder numCol = tableDataHolder.getColumnDataHolderByIndex(rankings.get(i));
				if (numCol.isMultiRange()) {
					continue;
				}

				ZiaConversionEssentials numColConvEssentials =  numCol.getConversionEssentials();
				double positiveClusterRatio = numColConvEssentials.getPositiveClusterRatio();
				double negativeClusterRatio = numColConvEssentials.getNegativeClusterRatio();
				// The larger ratio measures how much one sign dominates and is compared with the
				// size-based threshold below.
				double maxCluster = Math.max(positiveClusterRatio, negativeClusterRatio);

				ZiaConstants.DataSetSize dataSetSize = ZiaConstants.DataSetSize.getDataSetSizeBasedOnSize(rowSize); // get the DataSetSize based on the entire dataset size
				double maxClusterThreshold = 0.0d;

				if (positiveClusterRatio == 0.0d || negativeClusterRatio == 0.0d) //  if either positive or negative cluster ratio is zero, it cannot be a numerical special case format
					continue;

				// Very small and small datasets allow the dominant cluster up to 70%, medium and
				// large ones up to 80%. Any other bucket leaves 0.0, so a column there qualifies
				// only if maxCluster is not above zero.
				switch (dataSetSize) {
					case VERY_SMALL:
					case SMALL:
						maxClusterThreshold = 70.0d;
						break;
					case MEDIUM:
					case LARGE:
						maxClusterThreshold = 80.0d;
						break;
					default:
						break;
				}

				ZiaRange contentRange=numCol.getColumnContentRange().get(0);
				ZiaRange columnRange=numCol.getColumnRange().get(0);

				// For example, ratios of 65 and 35 pass on a small dataset (65 <= 70), while 75
				// and 25 fail there but pass on a medium one.
				if (maxCluster <= maxClusterThreshold) {

					ConditionalFormatResponse cfResponse = new ConditionalFormatResponse(numCol.getHeaderName(), numCol.getColumnIndex(), contentRange, tableContentRange, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA, "undefined",ZiaConstants.ConversionSubType.cfNumSpecial.toString(),false,columnRange);
					conditonalFormatResponseQueue.add(cfResponse);

					IconSetResponse isResponse = new IconSetResponse(numCol.getHeaderName(),numCol.getColumnIndex(),contentRange, ZiaConstants.ICON_NAMES.TWO_ICONS.toString(),ZiaConstants.ConversionSubType.cfNumSpecial.toString(),columnRange);
					iconSetResponseQueue.add(isResponse);

					// Both responses are queued for the same column, so it is removed from the
					// rankings once.
					removeList.add(numCol.getColumnIndex());

					count++;

				}

			}

		}

		// The rankings are only changed when something was queued.
		if(count>0)
			filterUsedColumns(conversionHolder);

		holder.addTimeLine(ZiaConstants.conversionTask.NUM_SPECIAL, (System.currentTimeMillis() - startTime), ZiaConstants.TaskType.SUBTASK);

	}

	private void filterUsedColumns(ConversionHolder conversionHolder){
		ConversionUtils.deleteRankings(conversionHolder,removeList);
	}

}
