/*
 * Walks the ranked numeric columns and, for each one, first tries to queue a row outlier response
 * built from IQR fences, falling back to a skewness response when no outlier rule applies. analyze
 * stops once a set number of columns have produced a response, then removes their indices from the
 * rankings through ConversionUtils.deleteRankings. An outlier threshold is rounded to a nearby
 * round value by calculateOutlier, which locates it in the sorted column values with bSearch.
 * colValues, rowSize and maxRow are instance state shared by these steps and by the inner IQR
 * class, so generateOutlierConversion must load and sort colValues before the fences or the
 * rounding read it.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.RowOutlierResponse;
import com.zoho.sheet.zia2.conversionResponse.RowSkewnessResponse;
import com.zoho.sheet.zia2.conversionResponse.ZiaConversionResponse;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.statistics.Stats;
import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class RowConversionNumerical implements ZiaDecider {
	/**
	 * Set in analyze only when rankings exist; used as the denominator of the IQR percentages and
	 * to pick the outlier ceiling.
	 */
	private int rowSize;
	/**
	 * Row count used to size valueLimit for skewness responses.
	 */
	private int maxRow;
	private List<Double> colValues;
	private List<ZiaRange> tableContentRange;
	private final List<Integer> removeList;
	private static final int MAXCOLS_LIMIT = 12;
	/**
	 * Share of rows used as valueLimit when the table has 20 rows or fewer.
	 */
	private static final double LIMITER_PER  =  0.2;


	public RowConversionNumerical(){
		removeList = new ArrayList<>();
		this.colValues = new ArrayList<>();
	}

	@Override
	public void analyze(ZiaHolder holder){

		long startTime = System.currentTimeMillis();
		ConversionHolder conversionHolder = holder.getConversionHolder();
		maxRow = conversionHolder.getRowSize();
		ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
		tableContentRange = tableDataHolder.getTableContentRange();
		List<Integer> rankings = conversionHolder.getRankings();
		int validNumColsSize = conversionHolder.getValidNumCols().size();
		// A single valid numeric column that is also the only ranking yields nothing, and no
		// timeline entry is recorded.
		if((validNumColsSize) == 1 && (rankings.size() == 1)){ /* If single column is present and it is in ranking filtered out */
			return;
		}

		if(!rankings.isEmpty()) {
			rowSize = conversionHolder.getRowSize();
			Queue<ZiaConversionResponse> skewnessResponseQueue = conversionHolder.getSkewnessResponseQueue();
			Queue<ZiaConversionResponse> outlierResponseQueue = conversionHolder.getOutlierResponseQueue();
			int limit = validNumColsSize >= MAXCOLS_LIMIT ? 2 : 1;
			// The limit ends as 2, or 4 when there are 12 or more valid numeric columns.
			limit = (2 * limit);
			int rankSize = rankings.size();
			int count = 0;
			for(int i = 0 ; i < rankSize; i++){
				if(count < limit) {
					int skewSize = skewnessResponseQueue.size();
					int outlierSize = outlierResponseQueue.size();
					ZiaColumnDataHolder numCol = tableDataHolder.getColumnDataHolderByIndex(rankings.get(i));
					generateRowConversionNumerical(numCol, conversionHolder);
					// A column counts toward the limit only if one of the two queues grew while it
					// was processed.
					if ((outlierResponseQueue.size() > outlierSize) || (skewnessResponseQueue.size() > skewSize)) {
						count++;
					}
				}else
					break;
			}
			// Rankings are pruned only when at least one response was produced.
			if(count > 0)
				filterUsedColumns(conversionHolder);
		}
		holder.addTimeLine(ZiaConstants.conversionTask.ROW_NUM,System.currentTimeMillis() - startTime, ZiaConstants.TaskType.SUBTASK);
	}

	private void generateRowConversionNumerical(ZiaColumnDataHolder numCol,ConversionHolder conversionHolder){

		Queue<ZiaConversionResponse> outlierResponseQueue = conversionHolder.getOutlierResponseQueue();
		Queue<ZiaConversionResponse> skewnessResponseQueue = conversionHolder.getSkewnessResponseQueue();
		// Skewness is tried only when no outlier response was queued.
		if(!generateOutlierConversion(numCol, outlierResponseQueue))
			generateSkewnessConversion(numCol,skewnessResponseQueue);
	}

	private void generateSkewnessConversion(ZiaColumnDataHolder columnDataHolder,Queue<ZiaConversionResponse> skewnessResponseQueue){
		List<Double> columnValues = ConversionUtils.retrieveColumnValues(columnDataHolder);
		double[] columnValuesArr = columnValues.stream().mapToDouble(i->i).toArray();
		double skewness = Stats.findSkewness(columnValuesArr);
		Iterator<ZiaConversionResponse> iterator = skewnessResponseQueue.iterator();
		Set<String> names = new HashSet<>();
		// Gathers headers already queued so the same header is never queued twice.
		while (iterator.hasNext()){
			String columnName = iterator.next().getColumnName();
			names.add(columnName);
		}
		// Example: 15 rows gives 3, but 9 rows gives 1 (1.8 truncated), which fails the
		// greater-than-1 test below; above 20 rows it is always 5.
		int valueLimit =  (maxRow <= 20) ? (int) (maxRow * LIMITER_PER) : 5;
		ZiaRange contentRange = columnDataHolder.getColumnContentRange().get(0);
		ZiaRange columnRange = columnDataHolder.getColumnRange().get(0);

		// Skewness of at least 0.5 queues a response flagged true, at most -0.5 one flagged false,
		// and values in between queue nothing. The ninth argument tells whether the column has
		// improper data indices.
		if(skewness >= 0.5 && !names.contains(columnDataHolder.getHeaderName()) && valueLimit > 1){
			RowSkewnessResponse rsResponse = new RowSkewnessResponse(columnDataHolder.getHeaderName(), columnDataHolder.getColumnIndex(), contentRange, tableContentRange, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA,true,columnRange,!columnDataHolder.getConversionEssentials().getImproperDataIndices().isEmpty(),valueLimit);
			skewnessResponseQueue.add(rsResponse);
			removeList.add(columnDataHolder.getColumnIndex());
		}else{
			if(skewness <= -0.5 && !names.contains(columnDataHolder.getHeaderName()) && valueLimit > 1){
				RowSkewnessResponse rsResponse = new RowSkewnessResponse(columnDataHolder.getHeaderName(), columnDataHolder.getColumnIndex(), contentRange, tableContentRange, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA,false,columnRange,!columnDataHolder.getConversionEssentials().getImproperDataIndices().isEmpty(),valueLimit);
				skewnessResponseQueue.add(rsResponse);
				removeList.add(columnDataHolder.getColumnIndex());
			}
		}
	}
	
	private boolean generateOutlierConversion(ZiaColumnDataHolder columnDataHolder,Queue<ZiaConversionResponse> outlierResponseQueue){

		// Replaces the shared list with this column's values and sorts them ascending, which IQR
		// and bSearch both depend on.
		colValues = ConversionUtils.retrieveColumnValues(columnDataHolder);
		Collections.sort(colValues);
		IQR iqrObject =  new IQR(colValues);
		double innerFencePer = iqrObject.innerFencePer;
		double outerFencePer = iqrObject.outerFencePer;
		// With no value past any fence, or with improper data or several ranges, false is returned
		// and the skewness path runs.
		if(innerFencePer == 0 && outerFencePer == 0)
			return false;
		if(!columnDataHolder.getConversionEssentials().getImproperDataIndices().isEmpty())
			return false;
		if(columnDataHolder.isMultiRange())
			return false;
		ZiaRange columnContentRange  = columnDataHolder.getColumnContentRange().get(0);
		ZiaRange columnRange = columnDataHolder.getColumnRange().get(0);
		// Ceiling in percent: 10 below 1000 rows, otherwise 5.
		double maxAllowedPer = rowSize < 1000 ? 10 : 5;
		// Example: 200 rows with 6 values past the inner fences gives 3 percent, which is within
		// 10, so the inner fence is used.
		if(innerFencePer <= maxAllowedPer) {
			// The upper side is chosen when at least as many values lie above the high fence as
			// below the low one, so ties go upper; the response receives the negation.
			boolean isUpperRange = iqrObject.innerFenceBottom <= iqrObject.innerFenceTop;
			double iqrValue = isUpperRange ? iqrObject.upperInnerFence : iqrObject.lowerInnerFence;
			String condValue = getRoundedOutlier(columnDataHolder, isUpperRange, iqrValue);
			RowOutlierResponse roResponse = new RowOutlierResponse(columnDataHolder.getHeaderName(), columnDataHolder.getColumnIndex(),columnContentRange, tableContentRange, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA,condValue, !isUpperRange, columnRange);
			outlierResponseQueue.add(roResponse);
			removeList.add(columnDataHolder.getColumnIndex());
			return true;
		}

		// Too many values lie past the inner fences; the outer fences are used when some values,
		// but not too many, lie past them.
		if(outerFencePer <= maxAllowedPer && outerFencePer != 0) {
			// The side is picked exactly as at the inner fence, but with outer counts.
			boolean isUpperRange = (iqrObject.outerFenceBottom <= iqrObject.outerFenceTop);
			double iqrValue = isUpperRange ? iqrObject.upperOuterFence : iqrObject.lowerOuterFence;
			String condValue = getRoundedOutlier(columnDataHolder, isUpperRange, iqrValue);
			RowOutlierResponse roResponse = new RowOutlierResponse(columnDataHolder.getHeaderName(), columnDataHolder.getColumnIndex(),columnContentRange, tableContentRange, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA, condValue, !isUpperRange, columnRange);
			outlierResponseQueue.add(roResponse);
			removeList.add(columnDataHolder.getColumnIndex());
			return true;
		}
		return false;
	}

	/**
	 * The column's float precision matters only when calculateOutlier formats a one-character
	 * target.
	 */
	private String getRoundedOutlier(ZiaColumnDataHolder columnDataHolder, boolean isUpperRange, double iqrValue){
		int floatIndex = columnDataHolder.getConversionEssentials().getFloatPrecision();
		return calculateOutlier(colValues, isUpperRange,iqrValue,floatIndex);
	}

	/**
	 * innerFence* count values beyond the inner fences and outerFence* values beyond the outer
	 * fences. Bottom counts values below the low fence and Top values above the high one. Each
	 * *Per field is its two counts as a percentage of rowSize.
	 */
	public class IQR{
		double innerFencePer,outerFencePer;
		int innerFenceBottom,innerFenceTop,outerFenceBottom,outerFenceTop;
		double lowerInnerFence,upperInnerFence,lowerOuterFence,upperOuterFence;
		/**
		 * Quartiles come from Stats.findInterQuartileRange at 25 and 75. Example: q1 10 and q3 20
		 * give an IQR of 10, inner fences -5 and 35, and outer fences -20 and 50.
		 */
		IQR(List<Double> colValues){
			double[] columnValuesArr = colValues.stream().mapToDouble(i->i).toArray();
			double q1 = Stats.findInterQuartileRange(columnValuesArr,25.0);
			double q3 = Stats.findInterQuartileRange(columnValuesArr,75.0);
			double iqr = q3 - q1;
			lowerInnerFence =  q1 - (1.5 * iqr);
			upperInnerFence = q3 + (1.5 * iqr);
			lowerOuterFence = q1 - (3.0 * iqr);
			upperOuterFence = q3 + (3.0 * iqr);
			findFenceValues();
		}

		/**
		 * Counts over the outer class's colValues, which is the same sorted list the constructor
		 * receives. A value past an outer fence is also past the inner one, so the inner counts
		 * are never below the outer counts.
		 */
		private void findFenceValues(){
			innerFenceBottom = 0;
			innerFenceTop = 0;
			outerFenceTop = 0;
			outerFenceBottom = 0;
			for(double val : colValues){
				if(val < lowerOuterFence){
					outerFenceBottom++;
				}
				if(val < lowerInnerFence){
					innerFenceBottom++;
				}
				if(val > upperOuterFence){
					outerFenceTop++ ;
				}
				if(val >  upperInnerFence){
					innerFenceTop++;
				}
			}
			int totalInnerFence = innerFenceBottom + innerFenceTop;
			int totalOuterFence = outerFenceBottom + outerFenceTop;
			// Divides by the table row count, not by the number of values in the list.
			innerFencePer = (double) totalInnerFence * 100 / rowSize;
			outerFencePer = (double) totalOuterFence * 100 / rowSize;
		}


	}

	/**
	 * Rounds the fence to an integer. A one-character result is returned as is, unless it lies
	 * beyond the column's extreme value on its side, in which case the unrounded fence is
	 * formatted with the column's precision. Otherwise two candidates come from
	 * getTenthRoundedValue. On each side, the candidate that moves fewer values across the
	 * threshold wins; a tie goes to the left candidate on the upper side and the right one on the
	 * lower side.
	 */
	private String calculateOutlier(List<Double> colValues, boolean isUpperRange, double target,int floatIndex){

		// indexes[0] is the first position at or past the target and indexes[1] the last position
		// before it, or both equal the match position when the target is found.
		int[] indexes = bSearch(colValues, isUpperRange , target);
		int rightIndex = indexes[0];
		int leftIndex = indexes[1];
		int roundedTarget = (int) Math.round(target);
		String targetStr = String.valueOf(roundedTarget);
		int roundedLen = targetStr.length() - 1;
		// A length of zero means the rounded fence has one character, such as 7.
		if(roundedLen == 0){
			if((isUpperRange  && roundedTarget > colValues.get(colValues.size() - 1)) ||  (!isUpperRange  && roundedTarget < colValues.get(0))) {
				DecimalFormat decimalFormatter = ConversionUtils.getDecimalFormatter(floatIndex);
				return decimalFormatter.format(target);
			}
			return targetStr;
		}
		int leftTenthValue = ConversionUtils.getTenthRoundedValue(roundedTarget,roundedLen-1 != 0 ? roundedLen - 1 : 1,false);
		int rightTenthValue = ConversionUtils.getTenthRoundedValue(roundedTarget,roundedLen-1 != 0 ? roundedLen - 1 :1,true);
		String roundedOutlier;
		if(isUpperRange){

			// The right candidate is taken when it does not exceed the first value at or above the
			// fence, so it lies between the fence and that value.
			if(rightTenthValue <= colValues.get(rightIndex)){
				roundedOutlier = String.valueOf(rightTenthValue);
			}else{
				if(leftTenthValue > colValues.get(leftIndex)){
					roundedOutlier = String.valueOf(leftTenthValue);
				}else{
					// These index pairs are used to count the sorted values that lie between each
					// candidate and the fence.
					int leftOfRvalue = bSearch(colValues,isUpperRange,rightTenthValue)[1];
					int rightOfValue = bSearch(colValues,isUpperRange,leftTenthValue)[0];
					int extraPoints = leftIndex - rightOfValue;
					int deferPoints = leftOfRvalue - rightIndex;
					roundedOutlier  =  String.valueOf( extraPoints > deferPoints ? rightTenthValue : leftTenthValue);
				}
			}

		}else{

			if(leftTenthValue >= colValues.get(leftIndex)){
				roundedOutlier = String.valueOf(leftTenthValue);
			}else{
				if(rightTenthValue < colValues.get(rightIndex)){
					roundedOutlier = String.valueOf(rightTenthValue);
				}else{
					int leftOfRvalue = bSearch(colValues,isUpperRange,rightTenthValue)[1];
					int rightOfValue = bSearch(colValues,isUpperRange,leftTenthValue)[0];
					int deferPoints = leftIndex - rightOfValue;
					int extraPoints = leftOfRvalue - rightIndex;
					// The lower candidate wins only when extraPoints is larger.
					roundedOutlier  =  String.valueOf( extraPoints > deferPoints ? leftTenthValue : rightTenthValue);
				}
			}
		}
		return roundedOutlier;
	}

	/**
	 * Binary search over only the upper half (from size/2) when isUpperRange is true, otherwise
	 * over positions 0 to size/2. When the target is not found it returns the final left and right
	 * bounds, so right equals left minus 1. Example: [1,2,3,4,5,6], upper side, target 4.5: the
	 * search starts at 3..5, narrows to 3..3, then returns {4,3}.
	 */
	private int[] bSearch(List<Double> colValues, boolean isUpperRange, double target){

		int size  =  colValues.size();
		int left = isUpperRange ? size / 2 : 0;
		int right = isUpperRange ? size-1 : size / 2;

		int[] keys =  new int[2];
		while(left <= right){

			int mid = left + ((right - left) /2);
			if(colValues.get(mid) == target){
				keys[0] = mid;
				keys[1] = mid;
				return keys;
			}

			if(colValues.get(mid) < target) {
				left = mid + 1;
			} else {
				right = mid - 1;
			}
		}

		keys[0] = left;
		keys[1] = right;
		return keys;

	}
	
	private void filterUsedColumns(ConversionHolder conversionHolder){
		// Removes every column index collected by either response type from the holder's rankings.
		ConversionUtils.deleteRankings(conversionHolder, removeList);
	}
	
}
