/*
 * Static helpers that prepare spreadsheet columns for conversion suggestions. They pull numeric
 * cell values with fill rules for missing and improper rows, split sorted values into equal-width
 * bins, test column names and values against keyword sets from ZiaConstants, pick thresholds by
 * row count, and drop handled columns or rankings from a ConversionHolder. The class keeps no
 * mutable state, so each method stands alone. retrieveColumnValues supplies one value per row
 * index to callers such as isBinaryColumn.
 */
package com.zoho.sheet.zia2.utils;

import static com.zoho.sheet.zia2.utils.ZiaConstants.CHECKBOX_WORDINGS;
import static com.zoho.sheet.zia2.utils.ZiaConstants.CONVERSION_IRRELEVANT_COLS;
import static com.zoho.sheet.zia2.utils.ZiaConstants.CONVERSION_YEAR_COLS;
import static com.zoho.sheet.zia2.utils.ZiaConstants.RATING_WORDINGS;
import static com.zoho.sheet.zia2.utils.ZiaConstants.SERIAL_INCLUDE_COLS;
import static com.zoho.sheet.zia2.utils.ZiaConstants.TEMPERATURE_WORDINGS;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.utils.ZiaConstants.ConversionColumnType;
import com.zoho.sheet.zia2.utils.ZiaContentVO.Type;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ZiaConversionEssentials;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.json.JSONObject;

public class ConversionUtils {

	private static final int MAX_ROW_SIZE = 10;

	/**
	 * Sorts columnValues in place, so the caller's list is reordered, and needs at least one
	 * value. Bins have equal width: for values 1 to 10 and binQuantity 3, commonDiff is 3 and the
	 * bounds are 4, 7 and 10. The bins come out as [1,2,3,4], [5,6,7] and [8,9,10], since each
	 * value goes to the first bound it does not exceed.
	 */
	public static List<ArrayList<Double>> binningHelper(List<Double> columnValues, double binQuantity) {
		
		Collections.sort(columnValues);
		int size = columnValues.size();
		double min = columnValues.get(0);
		double max = columnValues.get(size - 1);
		double commonDiff = (max - min) / (binQuantity);
		List<Double> quartiles = new ArrayList<Double>();
		List<ArrayList<Double>> quartileList = new ArrayList<ArrayList<Double>>();
		
		for(int i=1;i<=binQuantity;i++) {
			// The last bound is max itself, so rounding cannot leave the maximum out of every bin.
			quartiles.add(i == binQuantity ? max : min + (commonDiff * i));
			quartileList.add(new ArrayList<Double>());
		}
		
		for(Double value: columnValues) {
			for(int i=0;i<quartiles.size();i++) {
				if(value <= quartiles.get(i)) {
					quartileList.get(i).add(value);
					break;
				}
			}
		}
		return quartileList;
	}

	/**
	 * Returns one value per row index, in column order. Missing rows take the column's
	 * fill-by-average value, improper rows take 0.0, and all other rows take the parsed cell
	 * value. A row that is both missing and improper is filled by average. Non-numerical columns
	 * give an empty list.
	 */
	public static List<Double> retrieveColumnValues(ZiaColumnDataHolder column) {

		List<Double> columnValues = new ArrayList<Double>();
		ZiaConversionEssentials conversionEssentials = column.getConversionEssentials();
		if(conversionEssentials.getConversionDataType() != ConversionColumnType.NUMERICAL){
			return columnValues;
		}
		Set<Integer> improperDataIndices = conversionEssentials.getImproperDataIndices();
		Set<Integer> missingIndices = column.getMissingIndices();
		List<Integer> rowIndices = column.getRowIndices();
		double fillByAverage = conversionEssentials.getFillByAverage();

		for(int rowIndex: rowIndices) {

			if(!missingIndices.isEmpty() && missingIndices.contains(rowIndex)) {
				columnValues.add(fillByAverage);
			}else if(!improperDataIndices.isEmpty() && improperDataIndices.contains(rowIndex)) {
				columnValues.add(0.0);
			}else {
				Double cellVal = (Double) column.getContentVO(rowIndex).getActualObj();
				columnValues.add(cellVal);
			}
		}
		return columnValues;
	}

	/**
	 * Finds the extremes in one pass and gives the smallest as a percentage of the largest; for
	 * [20, 50, 40] that is 20 / 50 * 100 = 40.
	 */
	public static double calcMinMaxDeviation(List<Double> columnValues) {

		double min = columnValues.get(0);
		double max = columnValues.get(0);
		for(double val: columnValues) {
			if(val < min) {
				min = val;
			}
			if(val > max) {
				max = val;
			}
		}
		return (min / max) * 100;
	}

	/**
	 * Each range goes to the holder method that matches dataType, and ALL removes a range whatever
	 * its type; TIME and UNDEFINED remove nothing.
	 */
	public static void removeUsedColumns(List<ZiaRange> removeList, ConversionHolder conversionHolder, ConversionColumnType dataType) {

		for(ZiaRange range: removeList) {

			if(dataType == ConversionColumnType.NUMERICAL) {
				conversionHolder.removeNumericalColumn(range);
			}else if(dataType == ConversionColumnType.CATEGORICAL) {
				conversionHolder.removeCategoricalColumn(range);
			}else if(dataType == ConversionColumnType.DATE) {
				conversionHolder.removeDateColumn(range);
			}else if(dataType == ConversionColumnType.ALL){
				conversionHolder.removeColumn(range);
			}
		}
	}

	/**
	 * Stores responseList under conversionType in the shared suggestions map, replacing any list
	 * already kept for that key.
	 */
	public static void applyResponseInHolder(ZiaHolder holder, String conversionType, List<JSONObject> responseList) {

		Map<String, Object> conversionResponse = holder.getResponseHelper().getConversionSuggestions();
		conversionResponse.put(conversionType, responseList);
	}

	/**
	 * Splits the name on single spaces and uppercases each word, so "Order Id" matches through ID;
	 * one matching word is enough. The next four checks follow the same rule, each with its own
	 * set.
	 */
	public static boolean isSerialIncludedColumn(String columnName) {
		String[] colArray = columnName.split(" ");
		for(String name: colArray) {
			if(SERIAL_INCLUDE_COLS.contains(name.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isIrrelevantColumn(String columnName) {
		String[] colArray = columnName.split(" ");
		for(String name: colArray) {
			if(CONVERSION_IRRELEVANT_COLS.contains(name.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTemperatureColumn(String columnName) {

		String[] colArray = columnName.split(" ");
		for(String name: colArray) {
			if(TEMPERATURE_WORDINGS.contains(name.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isRatingColumn(String columnName) {
		String[] colArray = columnName.split(" ");
		for(String name: colArray) {
			if(RATING_WORDINGS.contains(name.toUpperCase())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isYearColumn(String columnName) {
		String[] colArray = columnName.split(" ");
		for(String name: colArray) {
			if(CONVERSION_YEAR_COLS.contains(name.toUpperCase())) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Unlike the name checks, every word must be TRUE or FALSE in any case, and an empty array
	 * returns true.
	 */
	public static boolean isCheckBoxCol(String[] columnName) {

		for(String name: columnName) {
			if(!CHECKBOX_WORDINGS.contains(name.toUpperCase())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Date types are checked before number types; BOOLEAN, STRING and UNDEFINED fall through to
	 * CATEGORICAL.
	 */
	public static ConversionColumnType findDataType(ZiaContentVO content) {

		Type cellType = content.getCellType();
		if (cellType.isDateType()) {
			return ConversionColumnType.DATE;
		} else if (cellType.isNumberType()) {
			return ConversionColumnType.NUMERICAL;
		} else {
			return ConversionColumnType.CATEGORICAL;
		}
	}

	/**
	 * Maps the row count to a percentage by band; 500 rows give 10.0 and 6000 rows give 5.0.
	 */
	public static double getInvalidThreshold(int rowSize) {

		if (rowSize <= 100) {
			return 20.0;
		} else if (rowSize <= 1000) {
			return 10.0;
		} else if (rowSize <= 5000) {
			return 3.0;
		} else {
			return 5.0;
		}
	}

	public static void deleteRankings(ConversionHolder holder, List<Integer> removeList) {

		List<Integer> rankList = holder.getRankings();
		for(int index: removeList) {
			// The cast makes this call remove(Object), so it removes the first entry equal to
			// index rather than the element at that position.
			rankList.remove((Integer) index);
		}
	}

	/**
	 * Returns the position of the first digit, which splits a reference like "AB12" at 2; if there
	 * is no digit, the string length comes back.
	 */
	public static int getColumnRangeSplitIndex(String range) {

		int index=0;
		for(;index < range.length();index++) {
			if(isNumeric(String.valueOf(range.charAt(index)))) {
				break;
			}
		}
		return index;
	}

	/**
	 * Null and empty give false; otherwise the result is true only when Integer.parseInt accepts
	 * the text, so decimals and values beyond int range give false.
	 */
	public static boolean isNumeric(String value) {

		if(value==null || value.equals("")) {
			return false;
		}
		boolean status;
		try {
			Integer.parseInt(value);
			status = true;
		}catch(NumberFormatException e) {
			status = false;
		}
		return status;
	}

	/**
	 * Each unique value is parsed as a double, and any numeric value other than 0 or 1 returns
	 * false at once. Text values do not count toward the share. With rowSize 50 and 42 cells
	 * holding 0 or 1, the share is 84 percent, so the column counts as binary.
	 */
	public static boolean isBinaryColumn(ZiaColumnDataHolder column, int rowSize) {


		Map<String, Set<Integer>> uniqueValueIndicesMap = column.getUniqueValueIndicesMap(true);
		List<Double> columnValues = retrieveColumnValues(column);

		double alphaNumericCount = 0, zeroNOneCount = 0;
		for(Entry<String, Set<Integer>> entry: uniqueValueIndicesMap.entrySet()) {

			try {
				double value = Double.parseDouble(entry.getKey());
				if(value == 0 || value == 1) {
					zeroNOneCount += entry.getValue().size();
				}else {
					return false;
				}
			}catch(NumberFormatException ex) {
				alphaNumericCount += entry.getValue().size();
			}
		}
		double zeroNOnePer = (zeroNOneCount / rowSize) * 100;
		return zeroNOnePer >= 80.0;
	}

	/**
	 * Builds the pattern "0." plus one zero per decimal place, so 2 gives "0.00" and 1.5 formats
	 * as 1.50.
	 */
	public static DecimalFormat getDecimalFormatter(int decimalPlaces) {

		StringBuilder pattern = new StringBuilder("0.");
		for(int i=1;i<=decimalPlaces;i++) {
			pattern.append("0");
		}
		return new DecimalFormat(pattern.toString());
	}

	/**
	 * Truncates to a multiple of 10 to the power i, and steps up one multiple when isUpperRange is
	 * set. For 4567 with i 3, the result is 4000, or 5000 for an upper bound.
	 */
	public static int getTenthRoundedValue(int actualValue, int i, boolean isUpperRange) {

		int quotient = (int) Math.pow(10, i);
		int firstDigit = actualValue / quotient;
		if(isUpperRange) {
			 firstDigit++;
		}
		return firstDigit * quotient;
	}


}
