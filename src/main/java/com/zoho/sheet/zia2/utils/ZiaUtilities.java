/*
 * Static helpers for preparing sheet data for analysis. They clean and quote CSV values, write
 * chosen rows of column holders to a temporary CSV file, and classify data-type names and the mix
 * of column types. They also draw distinct random integers, turn column numbers into letters,
 * URL-decode text, and join or split ranges. The methods keep no shared state.
 */
package com.zoho.sheet.zia2.utils;

import com.adventnet.zoho.websheet.model.ext.functions.RandBetween;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class ZiaUtilities {

	public static final String REPLACE_PATTERN = Pattern.compile("[,\"\n]").pattern();

	/**
	 * Commas, quotes and newlines are removed, not escaped, before the value is wrapped in quotes,
	 * so a,"b" becomes "ab". A null argument throws.
	 */
	public static String toZiaCSVString(String content) {
		return new StringBuilder().append('\"').append(content.replaceAll(REPLACE_PATTERN, "")).append('\"').toString();
	}

	/**
	 * A side counts as dominant only when it has more columns and its lead is above half its own
	 * count. With 7 categorical and 3 numerical, 4 > 3 gives HIGHLY_CATEGORICAL. With 5 and 3, 2 >
	 * 2 is false, so the result is BALANCED.
	 */
	public static ZiaConstants.DataSetNature getDataSetNatureBased(Map<ZiaConstants.ColumnType, List<String>> recommendedColumns) {
		List<String> categoricalCols = recommendedColumns.get(ZiaConstants.ColumnType.CATEGORICAL);
		List<String> numericalCols = recommendedColumns.get(ZiaConstants.ColumnType.NUMERICAL);
		int categoricalColsSize = categoricalCols.size();
		int numericalColsSize = numericalCols.size();
		int diff = Math.abs(categoricalColsSize - numericalColsSize);
		if (categoricalColsSize > numericalColsSize && diff > (categoricalColsSize/2)){
			return ZiaConstants.DataSetNature.HIGHLY_CATEGORICAL;
		}else if (numericalColsSize>categoricalColsSize && diff>(numericalColsSize/2)){
			return ZiaConstants.DataSetNature.HIGHLY_NUMERICAL;
		}
		return ZiaConstants.DataSetNature.BALANCED;
	}

	/**
	 * Each row's CSV text grows one column at a time in dataCache, and the header line grows the
	 * same way. In NUMBER or PERCENTAGE columns a non-numeric cell is written as "0", and a row
	 * with no content object gets an empty quoted field. The caller owns the returned temporary
	 * file.
	 */
	public static File convertColumnDataHolderToCsv(List<ZiaColumnDataHolder> columnDataHolderList, List<Integer> rowIndices) throws IOException {
		String headerCache = null;
		Map<Integer, String> dataCache = new HashMap<>();
		for (ZiaColumnDataHolder columnDataHolder : columnDataHolderList) {
			String detectedDataType = columnDataHolder.getConversionEssentials().getIdentifiedDataType();
			boolean numberType = isNumberType(detectedDataType);
			for (int rowIndex : rowIndices) {
				String previousContent = dataCache.getOrDefault(rowIndex, null);
				String currentContent = "";
				ZiaContentVO contentVO = columnDataHolder.getContentVO(rowIndex);
				if (Objects.nonNull(contentVO)) {
					ZiaContentVO.Type cellType = contentVO.getCellType();
					currentContent = (numberType && !cellType.isNumberType())? "0": contentVO.getContent();
				}
				currentContent = toZiaCSVString(currentContent);
				if (previousContent != null) {
					currentContent = String.join(",", previousContent, currentContent);
				}
				dataCache.put(rowIndex, currentContent);
			}
			String headerContent = toZiaCSVString(columnDataHolder.getHeaderName());
			headerCache = headerCache == null ? headerContent : String.join(",", headerCache, headerContent);
		}
		StringBuilder builder = new StringBuilder();
		if (Objects.nonNull(headerCache)) {
			builder.append(headerCache);
			builder.append("\n");
		}
		// Rows are written in the order of rowIndices. A repeated index gets its fields appended
		// twice in the loop above, and that row is then written twice.
		for (int rowIndex : rowIndices) {
			String record = dataCache.get(rowIndex);
			if (Objects.nonNull(record)) {
				builder.append(record).append("\n");
			}
		}
		String csvBuffer = builder.toString();
		File file = File.createTempFile("ZiaInsight", ".csv");
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		writer.write(csvBuffer);
		writer.close();
		return file;
	}

	public static boolean isNumberType(String datatype) {
		return Objects.equals(datatype, "NUMBER") || Objects.equals(datatype, "PERCENTAGE");
	}

	public static boolean isDateType(String dataType){
		return Objects.equals(dataType, "DATE") || Objects.equals(dataType, "SEMI_DATE") || Objects.equals(dataType, "TIME");
	}

	public static boolean isLessProminentType(String dataType){
		return Objects.equals(dataType, "MULTI_LINE") || Objects.equals(dataType, "EMAIL") || Objects.equals(dataType, "WEBSITE");
	}

	/**
	 * True when each element of l2 is found in l1 and the two sizes match. Duplicates count toward
	 * the size, so [a, b] checked against [a, a] gives true.
	 */
	public static <T>boolean hasSameValues(List<T> l1,List<T> l2){
		int ctr = 0;
		for(T s : l2){
			if(l1.contains(s)){
				ctr++;
			}else{
				return false;
			}
		}
		return l1.size() == ctr;
	}

	/**
	 * The TreeSet keeps the values distinct and ascending. The loop draws until it has size
	 * distinct values, so size must not exceed how many distinct values randBetween can return for
	 * these bounds, or the loop never ends.
	 */
	public static Collection<Integer> generateListOfRandomInteger(int minVal, int maxVal, int size){
	 	Set<Integer> randomIntegers = new TreeSet<>();
 		while (randomIntegers.size() < size) {
			int randomNum = RandBetween.randBetween(minVal, maxVal);
 			randomIntegers.add(randomNum);
		}
		return randomIntegers;
	}

	/**
	 * Converts a 1-based number to letters in bijective base 26: 1 gives A, 27 gives AA and 52
	 * gives AZ, because a remainder of 0 borrows one from the quotient to make Z. Zero or less
	 * gives an empty string.
	 */
	public static String getCharFromNum(int num) {
		if(num <= 0) return "";
		else if(num <= 26) {
			num += 64;
			return Character.toString((char) num);
		}
		int mod = num % 26;
		int div = num / 26;
		if(mod == 0) {
			return getCharFromNum(div-1) + "Z";
		}
		char end = (char)(mod + 64);
		return getCharFromNum(div) + end;
	}

	/**
	 * Text that contains < or >, or whose escapes URLDecoder rejects, comes back unchanged. Any
	 * other text is decoded as UTF-8.
	 */
	public static String getDecodedString(String value) {
		try{
			if(value == null || value.contains("<") || value.contains(">")){
				return value;
			}
			return URLDecoder.decode(value, StandardCharsets.UTF_8);
		}catch (IllegalArgumentException uee) {
			return value;
		}
	}

	public static String toRangeString(List<ZiaRange> ranges) {
		final StringBuilder res = new StringBuilder();
		for(ZiaRange range : ranges) {
			if(res.length() > 0) {
				res.append(";");
			}
			res.append(range.getFullRangeLabel());
		}
		return res.toString();
	}

	/**
	 * Returns one-row ranges per table row when series run along rows, and one-column ranges
	 * otherwise. For example, rows 0-2 and columns 0-1 with false give (0,0)-(2,0) and
	 * (0,1)-(2,1). The new ranges use the default converter, not the table's.
	 */
	public static List<ZiaRange> toColRange(ZiaRange tableRange, boolean isSeriesInRows) {
		List<ZiaRange> colRanges = new ArrayList<>();
		/**
		 * Col range will be inside table region
		 */
		if(isSeriesInRows) {
			int startColIndex = tableRange.getStartColIndex();
			int endColIndex = tableRange.getEndColIndex();
			for(int rowIndex = tableRange.getStartRowIndex(); rowIndex <= tableRange.getEndRowIndex(); rowIndex++) {
				colRanges.add(new ZiaRange(rowIndex, startColIndex, rowIndex, endColIndex));
			}
			return colRanges;
		}
		int startRowIndex = tableRange.getStartRowIndex();
		int endRowIndex = tableRange.getEndRowIndex();
		for(int colIndex = tableRange.getStartColIndex(); colIndex <= tableRange.getEndColIndex(); colIndex++) {
			colRanges.add(new ZiaRange(startRowIndex, colIndex, endRowIndex, colIndex));
		}
		return colRanges;
	}
}
