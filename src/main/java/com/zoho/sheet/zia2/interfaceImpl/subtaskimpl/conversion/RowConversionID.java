/*
 * Scans the conversion holder's data columns for one categorical column that is not mixed type,
 * whose header passes ConversionUtils.isSerialIncludedColumn and whose distinct values are mostly
 * unique. For the first such column it queues a RowIDResponse on the row-ID queue, carrying the
 * values that repeat. analyze reads the table content range and row count from the holder, runs
 * the scan, then records the elapsed time as a subtask timeline entry. The chosen column's range
 * is collected and passed to ConversionUtils.removeUsedColumns with the CATEGORICAL type once the
 * scan ends.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.RowIDResponse;
import com.zoho.sheet.zia2.conversionResponse.ZiaConversionResponse;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class RowConversionID implements ZiaDecider {
	private List<ZiaRange> tableContentRange;
	/**
	 * Holds the full column range of each chosen column, and filterUsedColumns hands it on.
	 */
	private final List<ZiaRange> removeList;
	private static final int MAX_ALLOWED_UNIQUE_VALUES = 10;

	public RowConversionID(){
		removeList = new ArrayList<>();
	}

	@Override
	public void analyze(ZiaHolder holder){

		long startTime = System.currentTimeMillis();
		ConversionHolder conversionHolder = holder.getConversionHolder();
		tableContentRange = holder.getTableDataHolder().getTableContentRange();
		List<ZiaColumnDataHolder> dataColumns = conversionHolder.getDataColumns();
		int rowSize = conversionHolder.getRowSize();
		generateRowConversionID(dataColumns, rowSize,conversionHolder);
		holder.addTimeLine(ZiaConstants.conversionTask.ROW_ID,System.currentTimeMillis() - startTime, ZiaConstants.TaskType.SUBTASK);

	}

	private void generateRowConversionID(List<ZiaColumnDataHolder> dataColumns,int rowSize,ConversionHolder conversionHolder){

		Queue<ZiaConversionResponse> rowIdQueue =  conversionHolder.getRowIdQueue();
		for (ZiaColumnDataHolder column : dataColumns) {
			// Columns spread over several ranges are skipped, so get(0) below always reads the
			// column's only range.
			if(column.isMultiRange())
				continue;

			double duplicatePercent = getDuplicatePercent(column);
			// The duplicate ceiling in percent is 10 for 1000 rows or fewer and 5 above that.
			double maxDuplicatePercent = rowSize <= 1000 ? 10 : 5;
			ZiaConstants.ConversionColumnType columnDataType = column.getConversionEssentials().getConversionDataType();
			ZiaRange contentRange = column.getColumnContentRange().get(0);
			ZiaRange columnRange = column.getColumnRange().get(0);

			if (columnDataType == ZiaConstants.ConversionColumnType.CATEGORICAL && !column.getConversionEssentials().isMixType()) {
				// The check against zero demands at least one repeated value. Example: 40 distinct
				// values, 3 of them repeated, gives 7.5, which passes at 800 rows (ceiling 10) and
				// fails at 5000 rows (ceiling 5).
				if (ConversionUtils.isSerialIncludedColumn(column.getHeaderName()) && duplicatePercent <= maxDuplicatePercent && duplicatePercent != 0) {
					List<String> repeatedValues = getRepeatedValues(column.getUniqueValueIndicesMap(true));
					// At most 10 repeated values may be carried in the response.
					if (repeatedValues.size() <= MAX_ALLOWED_UNIQUE_VALUES) {
						RowIDResponse rowIDResponse = new RowIDResponse(column.getHeaderName(), column.getColumnIndex(), contentRange, tableContentRange, repeatedValues, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA, columnRange);
						rowIdQueue.add(rowIDResponse);
						removeList.add(columnRange);
						// Stops at the first qualifying column, so one call queues at most one
						// response.
						break;
					}
				}
			}
		}
		// Runs even when no column qualified.
		filterUsedColumns(conversionHolder);
	}

	/**
	 * Returns the keys whose index set has more than one entry, in the map's iteration order.
	 */
	private List<String> getRepeatedValues(Map<String,Set<Integer>> uniqueValueIndicesMap) {
		List<String> repeatedValueList = new ArrayList<>();
		for (Map.Entry<String,Set<Integer>> dataKey : uniqueValueIndicesMap.entrySet()) {
			if (dataKey.getValue().size() > 1)
				repeatedValueList.add(dataKey.getKey());
		}
		return repeatedValueList;
	}

	/**
	 * The percentage is taken over distinct values, not rows: with 20 distinct values of which 2
	 * occur more than once, it returns 10.0.
	 */
	private double getDuplicatePercent(ZiaColumnDataHolder column){
		Map<String,Set<Integer>> uniqueValueIndicesMap = column.getUniqueValueIndicesMap(true);
		int totalValue = uniqueValueIndicesMap.size();
		int duplicateValueCount = 0;
		for (Map.Entry<String, Set<Integer>> mapEle : uniqueValueIndicesMap.entrySet()) {
			Set<Integer> valueCount = mapEle.getValue();
			if (valueCount.size() > 1)
				++duplicateValueCount;
		}
		return (double) duplicateValueCount/ totalValue * 100;
	}

	private void filterUsedColumns(ConversionHolder conversionHolder){
		ConversionUtils.removeUsedColumns(removeList, conversionHolder, ZiaConstants.ConversionColumnType.CATEGORICAL);
	}

}
