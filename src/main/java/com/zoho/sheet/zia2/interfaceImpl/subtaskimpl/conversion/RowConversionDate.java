/*
 * When exactly one date column exists, counts its dates before and after the current moment. If
 * either side is non-zero and at most 35% of rows, it queues a row-date response and removes that
 * column from the conversion's date columns. analyze captures currentDate once, so every
 * comparison in findDatesAboveToday uses the same instant. It also stores tableContentRange for
 * the response built in generateRowDateFormat.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.RowDateResponse;
import com.zoho.sheet.zia2.conversionResponse.ZiaConversionResponse;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Queue;

public class RowConversionDate implements ZiaDecider {

	private final List<ZiaRange> removeList = new ArrayList<>(); // the ziarange of the column used in the entire conversion analysis is added in this list
	/**
	 * Set in analyze before generateRowDateFormat runs; findDatesAboveToday compares against it.
	 */
	private Date currentDate;
	private List<ZiaRange> tableContentRange;

	@Override
	public void analyze(ZiaHolder holder) {
		long startTime = System.currentTimeMillis();
		ConversionHolder conversionHolder = holder.getConversionHolder();
		int rowSize = conversionHolder.getRowSize();
		// getTime includes the time of day, so a date equal to this exact instant counts on
		// neither side.
		Calendar calObj = Calendar.getInstance(holder.getZiaParams().getLocale());
		currentDate = calObj.getTime();

		List<ZiaColumnDataHolder> dateCols = conversionHolder.getDateCols();
		tableContentRange = holder.getTableDataHolder().getTableContentRange();

		if (dateCols.size() == 1){ // only applies when there is exactly one date column
			generateRowDateFormat(dateCols, rowSize, conversionHolder);
		}
		holder.addTimeLine(ZiaConstants.conversionTask.ROW_DATE, (System.currentTimeMillis() - startTime), ZiaConstants.TaskType.SUBTASK);
	}

	private void generateRowDateFormat(List<ZiaColumnDataHolder> dateColumns, int rowSize, ConversionHolder conversionHolder) {

		Queue<ZiaConversionResponse> rowDateQueue = conversionHolder.getRowDateQueue();
		for(ZiaColumnDataHolder column: dateColumns){
			if (column.isMultiRange()) {
				continue;
			}
			ZiaRange columnContentRange = column.getColumnContentRange().get(0);
			ZiaRange columnRange = column.getColumnRange().get(0);
			// type case 1 - the column has mostly date values before today, with at most 35% after today
			// type case 2 - the column has mostly date values after today, with at most 35% before today

			int[] dateCounts = findDatesAboveToday(column);
			// Ratios are over the holder's row count; null or non-date cells count on neither
			// side. For 100 rows with 20 before and 70 after, before is 20% and eligible, after is
			// 70% and not.
			double beforeDateRatio = (dateCounts[0]/(double)rowSize) * 100;
			double afterDateRatio = (dateCounts[1]/(double)rowSize) * 100;

			double allowedDateRatio = 35.0D;
			boolean beforeDateEligible = (beforeDateRatio <= allowedDateRatio && beforeDateRatio != 0.0D); // check if before date ratio or after date ratio is non-zero and at most 35
			boolean afterDateEligible = (afterDateRatio <= allowedDateRatio && afterDateRatio != 0.0D);
			// If both sides are eligible, the flag passed is true while the before count is the
			// one passed; for example, 10 rows with 3 before and 2 after give true and "3".
			if(beforeDateEligible || afterDateEligible){
				// if dateCount is at most 35% of rows then create a response VO and break the loop
				RowDateResponse rdResponse = new RowDateResponse(column.getHeaderName(), column.getColumnIndex(), ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA, columnContentRange, tableContentRange, afterDateEligible, Integer.toString(dateCounts[beforeDateEligible ? 0 : 1]), columnRange );
				rowDateQueue.add(rdResponse);
				removeList.add(columnRange);
				// Only the first qualifying column gets a response.
				break;
			}
		}
		// Runs whether or not a response was queued; it removes whatever ranges are in removeList.
		filterUsedColumns(conversionHolder);
	}

	/**
	 * Returns {before, after} counts for every row index of the column, despite covering both
	 * directions.
	 */
	private int[] findDatesAboveToday(ZiaColumnDataHolder column) {

		int afterDateCount = 0, beforeDateCount = 0;
		int dateCounts[] = new int[2]; // holds the date count before today and after today in an array respectively
		for(Integer rowIndex: column.getRowIndices()){
			ZiaContentVO contentVO = column.getContentVO(rowIndex);
			if(Objects.isNull(contentVO))
				continue;
			// A cell whose object is not a Date fails the cast, and the catch skips that cell
			// instead of stopping the count.
			try{
				Date dateValue = (Date)contentVO.getActualObj();
				// Dates equal to currentDate are neither after nor before it, so they fall into
				// neither count.
				if(dateValue.after(currentDate))
					afterDateCount++;
				else if(dateValue.before(currentDate))
					beforeDateCount++;
			}
			catch (Exception e) {
				continue;
			}
		}
		dateCounts[0] = beforeDateCount;
		dateCounts[1] = afterDateCount;
		return dateCounts;
	}

	private void filterUsedColumns(ConversionHolder conversionHolder){
		// removes the date columns which are used in the analysis
		ConversionUtils.removeUsedColumns(removeList, conversionHolder, ZiaConstants.ConversionColumnType.DATE);
	}
}
