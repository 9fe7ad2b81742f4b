/*
 * Prepares the columns held in a ConversionHolder for later conversion steps by setting a
 * conversion type for each, collecting the ranges of unwanted columns and handing them to
 * ConversionUtils.removeUsedColumns, and storing per-column facts such as improper rows, fill
 * average, cluster ratios and decimal precision. analyze runs the steps in a fixed order because
 * each reads what earlier ones stored. The filters test the conversion type set first. Grouping
 * fills the per-type lists that the skew filter and the correlation step read. Precision is set
 * only for the valid numerical list that updateCorPairsNHolder builds, and the rankings it stores
 * decide which numerical columns the data bar step tries first.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.statistics.Stats;
import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ZiaConversionEssentials;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConversionPreprocess implements ZiaDecider {

	private static final Logger LOGGER = Logger.getLogger(ConversionPreprocess.class.getName());

	@Override
	public void analyze(ZiaHolder holder) {
		long startTime = System.currentTimeMillis();
		
		ConversionHolder conversionHolder = holder.getConversionHolder();
		// This must run first, because filterInvalidYearColumns, handleImproperData,
		// handleMissingValues and groupColumnsByDataType all test the conversion type it sets.
		setConversionTypes(conversionHolder);
		
		filterIrrelevantColumns(conversionHolder);
		filterInvalidYearColumns(conversionHolder);
		filterFullyDuplicateColumns(conversionHolder);
		handleImproperData(conversionHolder);
		handleMissingValues(conversionHolder);
		removeMergedNImageCellColumns(conversionHolder);

		// Grouping runs after the filters, so it sees the data columns as the filters left them.
		groupColumnsByDataType(conversionHolder);
		filterSkewedColumns(conversionHolder);
		updateCorPairsNHolder(conversionHolder);
		// This runs last because it reads the valid numerical list set by updateCorPairsNHolder
		// and the improper indices set by handleImproperData.
		floatCheckCols(conversionHolder);
		
		holder.addTimeLine(ZiaConstants.conversionTask.CONVERSION_PREPROCESS, System.currentTimeMillis() - startTime, ZiaConstants.TaskType.SUBTASK);
	}

	/**
	 * A column with any missing index gets a fixed precision of 2; any other column gets the
	 * widest decimal part found among its display values.
	 */
	private void floatCheckCols(ConversionHolder conversionHolder) {

		List<ZiaColumnDataHolder> validNumCols = conversionHolder.getValidNumCols();
		for (ZiaColumnDataHolder numCol : validNumCols) {
			ZiaConversionEssentials numColConvEssentials = numCol.getConversionEssentials();
			if (!numCol.getMissingIndices().isEmpty()) {
				numColConvEssentials.setFloatPrecision(2);
			} else {
				List<Integer> rowIndices = numCol.getRowIndices();
				int maxFloatPoint = getMaxFloatPoint(numCol, numColConvEssentials, rowIndices);
				numColConvEssentials.setFloatPrecision(maxFloatPoint);
			}
		}
	}

	/**
	 * Returns the largest count of characters after the first '.' in the display values, skipping
	 * improper rows and absent cells. A value without a point counts as -1, so a column of whole
	 * numbers gives 0. For example, display values 1.5, 2.25% and 3 give 1, 2 and -1, so the
	 * result is 2.
	 */
	private static int getMaxFloatPoint(ZiaColumnDataHolder numCol, ZiaConversionEssentials numColConvEssentials,
			List<Integer> rowIndices) {
		Set<Integer> improperDataIndices = numColConvEssentials.getImproperDataIndices();
		int maxFloatPoint = 0;
		for (int rowIndex : rowIndices) {
			
			if ( (!improperDataIndices.isEmpty() && improperDataIndices.contains(rowIndex)) ) {
				continue;
			}
			
			ZiaContentVO contentVO = numCol.getContentVO(rowIndex);
			if (Objects.isNull(contentVO)) {
				continue;
			}
			// A trailing suffix such as "%" is no decimal digit.
			String displayValue = contentVO.getDisplayValue().replaceAll("\\D+$", "");
			int floatPos = displayValue.indexOf('.');
			// Every character after the point counts, so 1,234.50 gives 2.
			int floatIndex = floatPos!= -1 ? (displayValue.length() - displayValue.indexOf('.') - 1) : -1;
			if (floatIndex >= maxFloatPoint) {
				maxFloatPoint = floatIndex;
			}
		}
		return maxFloatPoint;
	}

	/**
	 * NUMBER and PERCENTAGE become NUMERICAL and SINGLE_LINE becomes CATEGORICAL, while DATE and
	 * TIME keep their kind. Any other string becomes UNDEFINED, which no group in
	 * groupColumnsByDataType takes.
	 */
	private void setConversionTypes(ConversionHolder conversionHolder) {
		List<ZiaColumnDataHolder> dataColumns = conversionHolder.getDataColumns();
		for(ZiaColumnDataHolder column : dataColumns) {
			try {
				ZiaConversionEssentials colConvEssentials = column.getConversionEssentials();
				String dataType = colConvEssentials.getIdentifiedDataType();
				ZiaConstants.ConversionColumnType conversionDataType;
				
				// A null type string makes the switch throw; the catch logs it and skips setting
				// that column's type.
				switch(dataType) {
					case "NUMBER":
					case "PERCENTAGE":
						conversionDataType = ZiaConstants.ConversionColumnType.NUMERICAL;
						break;
					case "SINGLE_LINE":
						conversionDataType = ZiaConstants.ConversionColumnType.CATEGORICAL;
						break;
					case "DATE":
						conversionDataType = ZiaConstants.ConversionColumnType.DATE;
						break;
					case "TIME":
						conversionDataType = ZiaConstants.ConversionColumnType.TIME;
						break;
					default:
						conversionDataType = ZiaConstants.ConversionColumnType.UNDEFINED;
						break;
				}
				colConvEssentials.setConversionDataType(conversionDataType);
			}catch(Exception ex) {
				LOGGER.log(Level.INFO, "Exception while setting conversionDatatype >>>", ex);
			}
		}
	}
	
	/**
	 * Multi-range columns, and columns whose header ConversionUtils.isIrrelevantColumn flags, are
	 * removed from every type group.
	 */
	private void filterIrrelevantColumns(ConversionHolder conversionHolder) {
		List<ZiaRange> invalidCols = new ArrayList<>();
		List<ZiaColumnDataHolder> dataColumns = conversionHolder.getDataColumns();
		for(ZiaColumnDataHolder column : dataColumns) {
			if(column.isMultiRange() || ConversionUtils.isIrrelevantColumn(column.getHeaderName())) {
				invalidCols.addAll(column.getColumnRange());
			}
		}
		ConversionUtils.removeUsedColumns(invalidCols, conversionHolder, ZiaConstants.ConversionColumnType.ALL);
	}
	
	/**
	 * A year-named column is removed unless its conversion type is DATE, so this must follow
	 * setConversionTypes.
	 */
	private void filterInvalidYearColumns(ConversionHolder conversionHolder) {
		List<ZiaRange> invalidCols = new ArrayList<>();
		List<ZiaColumnDataHolder> dataColumns = conversionHolder.getDataColumns();
		for(ZiaColumnDataHolder column : dataColumns) {
			if(ConversionUtils.isYearColumn(column.getHeaderName()) && 
					column.getConversionEssentials().getConversionDataType() != ZiaConstants.ConversionColumnType.DATE) {
				invalidCols.addAll(column.getColumnRange());
			}
		}
		ConversionUtils.removeUsedColumns(invalidCols, conversionHolder, ZiaConstants.ConversionColumnType.ALL);
	}
	
	private void filterFullyDuplicateColumns(ConversionHolder conversionHolder) {
		List<ZiaColumnDataHolder> dataColumns = conversionHolder.getDataColumns();
		List<ZiaRange> inValidCols = new ArrayList<>();
		for(ZiaColumnDataHolder column : dataColumns) {
			// A unique value count of 1 means every counted cell holds the same value, so the
			// column is removed.
			if(column.getUniqueValuesCount(true) == 1) {
				inValidCols.addAll(column.getColumnRange());
			}
		}
		ConversionUtils.removeUsedColumns(inValidCols, conversionHolder, ZiaConstants.ConversionColumnType.ALL);
	}
	
	/**
	 * Only numerical columns flagged as mixed type get improper row indices recorded;
	 * getMaxFloatPoint later skips those rows.
	 */
	private void handleImproperData(ConversionHolder conversionHolder) {
		List<ZiaColumnDataHolder> dataColumns = conversionHolder.getDataColumns();
		for(ZiaColumnDataHolder column : dataColumns) {
			ZiaConstants.ConversionColumnType dataType = column.getConversionEssentials().getConversionDataType();
			if(dataType == ZiaConstants.ConversionColumnType.NUMERICAL && column.getConversionEssentials().isMixType()) {
				Set<Integer> improperIndices = findImproperIndices(column, dataType);
				column.getConversionEssentials().setImproperDataIndices(improperIndices);
			}
		}
	}
	
	/**
	 * A column is removed when its missing share exceeds the threshold that
	 * ConversionUtils.getInvalidThreshold gives for the row count. Otherwise a numerical column
	 * with some missing cells gets a fill average. For example, 12 missing out of 200 rows is 6
	 * percent, which is kept if the threshold is at least 6.
	 */
	private void handleMissingValues(ConversionHolder conversionHolder) {
		List<ZiaColumnDataHolder> dataColumns = conversionHolder.getDataColumns();
		List<ZiaRange> invalidCols = new ArrayList<>();
		double rowSize = conversionHolder.getRowSize();
		for(ZiaColumnDataHolder column : dataColumns) {
			double missingValues = column.getMissingIndices().size();
			// Because rowSize is a double, this is a real division rather than integer division.
			double missingPercent = ((missingValues/rowSize) * 100);
			double missingThreshold = ConversionUtils.getInvalidThreshold(conversionHolder.getRowSize());
			if(missingPercent > missingThreshold) {
				invalidCols.addAll(column.getColumnRange());
			} else {
				if(column.getConversionEssentials().getConversionDataType() == ZiaConstants.ConversionColumnType.NUMERICAL && missingPercent != 0 ) {
					fillWithAvg(column);
				}
			}
		}
		ConversionUtils.removeUsedColumns(invalidCols, conversionHolder, ZiaConstants.ConversionColumnType.ALL);
	}

	private void removeMergedNImageCellColumns(ConversionHolder conversionHolder) {
		List<ZiaColumnDataHolder> dataColumns = conversionHolder.getDataColumns();
		List<ZiaRange> inValidCols = new ArrayList<>();
		for(ZiaColumnDataHolder column : dataColumns) {
			// Any column with a nonzero miscellaneous cell count is removed.
			if(column.getMiscellaneousCellCount() != 0) {
				inValidCols.addAll(column.getColumnRange());
			}
		}
		ConversionUtils.removeUsedColumns(inValidCols, conversionHolder, ZiaConstants.ConversionColumnType.ALL);
	}
	
	/**
	 * Each column is appended to the list the holder returns for its type, so a column joins at
	 * most one group and UNDEFINED columns join none. A second call would add every column again.
	 */
	private void groupColumnsByDataType(ConversionHolder conversionHolder) {
		List<ZiaColumnDataHolder> allColumns = conversionHolder.getDataColumns();
		List<ZiaColumnDataHolder> dateCols = conversionHolder.getDateCols();
		List<ZiaColumnDataHolder> categoricalCols = conversionHolder.getCategoricalCols();
		List<ZiaColumnDataHolder> numericalCols = conversionHolder.getNumericalCols();
		List<ZiaColumnDataHolder> timeCols = conversionHolder.getTimeCols();
		for (ZiaColumnDataHolder column : allColumns) {
			ZiaConversionEssentials columnConversionEssentials = column.getConversionEssentials();
			if(columnConversionEssentials.getConversionDataType() == ZiaConstants.ConversionColumnType.NUMERICAL) {
				numericalCols.add(column);
			} else if(columnConversionEssentials.getConversionDataType() == ZiaConstants.ConversionColumnType.CATEGORICAL) {
				categoricalCols.add(column);
			} else if(columnConversionEssentials.getConversionDataType() == ZiaConstants.ConversionColumnType.DATE) {
				dateCols.add(column);
			} else if (columnConversionEssentials.getConversionDataType() == ZiaConstants.ConversionColumnType.TIME) {
				timeCols.add(column);
			}
		}
	}

	/**
	 * For each numerical column, records its positive and negative cluster ratios and its binary
	 * flag. It then removes columns that have zero skewness and are not binary, as well as columns
	 * whose header isSerialIncludedColumn flags.
	 */
	private void filterSkewedColumns(ConversionHolder conversionHolder) {
		List<ZiaColumnDataHolder> numericalCols = conversionHolder.getNumericalCols();
		int rowSize = conversionHolder.getRowSize();
		List<ZiaRange> skewCols = new ArrayList<>();
		for(ZiaColumnDataHolder numCol : numericalCols) {
			ZiaConversionEssentials numColConvEssentials = numCol.getConversionEssentials();
			List<Double> columnValues = ConversionUtils.retrieveColumnValues(numCol);
			double[] clusterValues = getPositiveNegativeCluster(columnValues);
			// Ratios are percentages of the row count, not of the value count. For example, 24
			// non-negative and 6 negative values over 40 rows give 60 and 15.
			numColConvEssentials.setPositiveClusterRatio((clusterValues[0]/rowSize) * 100);
			numColConvEssentials.setNegativeClusterRatio((clusterValues[1]/rowSize) * 100);

			boolean isBinaryCol = ConversionUtils.isBinaryColumn(numCol, rowSize);
			numColConvEssentials.setBinaryCol(isBinaryCol);

			double[] colValArr = new double[columnValues.size()];
			for(int i = 0; i < columnValues.size(); i++){
				colValArr[i] = columnValues.get(i);
			}
			double skewness = Stats.findSkewness(colValArr);
			if(skewness == 0 && !isBinaryCol) {
				skewCols.addAll(numCol.getColumnRange());
			} else if(ConversionUtils.isSerialIncludedColumn(numCol.getHeaderName())) {
				skewCols.addAll(numCol.getColumnRange());
			}
		}
		ConversionUtils.removeUsedColumns(skewCols, conversionHolder, ZiaConstants.ConversionColumnType.NUMERICAL);

	}
	
	/**
	 * Builds the valid numerical list without serial-like headers and stores it along with its
	 * correlation combinations. The keys of the ranking map, in the map's iteration order, become
	 * the rankings list.
	 */
	private void updateCorPairsNHolder(ConversionHolder conversionHolder) {
		List<ZiaColumnDataHolder> numericalCols = conversionHolder.getNumericalCols();
		List<ZiaColumnDataHolder> validNumCols =  new ArrayList<>();
		for(ZiaColumnDataHolder numCol: numericalCols) {
			if(!ConversionUtils.isSerialIncludedColumn(numCol.getHeaderName())){
				validNumCols.add(numCol);
			}
		}
		conversionHolder.setValidNumCols(validNumCols);
		List<ZiaCombinationVO> ziaCombinationVOS = Stats.calculateCorrelation(validNumCols);
		conversionHolder.setCorCombos(ziaCombinationVOS);
		Map<Integer, Double> rankings = Stats.getRankings(ziaCombinationVOS);
		List<Integer> rankList = new ArrayList<>();
		for(Map.Entry<Integer, Double> entry : rankings.entrySet()){
			rankList.add(entry.getKey());
		}
		// When no ranking exists but a valid column does, the first valid column's index becomes
		// the only ranking, so DataBarFormat still has a column to try.
		if(rankList.isEmpty() && !validNumCols.isEmpty()){
			rankList.add(validNumCols.get(0).getColumnIndex());
		}
		conversionHolder.setRankings(rankList);
	}
	
	/**
	 * Zero counts as positive, so the two counts always add up to the list size.
	 */
	private double[] getPositiveNegativeCluster(List<Double> columnValues) {
		double positiveCount = 0; 
		double negativeCount = 0;
		for(double colValue: columnValues){
			if(colValue >= 0.0){
				positiveCount++;
			}else {
				negativeCount++;
			}
		}
		
		return new double[]{positiveCount, negativeCount};
	}
	
	/**
	 * Marks each present cell whose type from ConversionUtils.findDataType differs from the
	 * column's type. The LinkedHashSet keeps row order.
	 */
	private Set<Integer> findImproperIndices(ZiaColumnDataHolder column, ZiaConstants.ConversionColumnType dataType ) {
		Set<Integer> improperIndices = new LinkedHashSet<Integer>();
		for(Integer rowIndex : column.getRowIndices()) {
			ZiaContentVO contentVO = column.getContentVO(rowIndex);
			if(Objects.isNull(contentVO)) {
				continue;
			}
			ZiaConstants.ConversionColumnType cellType = ConversionUtils.findDataType(contentVO);
			if(cellType != dataType) {
				improperIndices.add(rowIndex);
			}
		}
		return improperIndices;
	}
	
	private void fillWithAvg(ZiaColumnDataHolder column) {
		double totalValuesSum = 0d;
		List<Integer> rowIndices = column.getRowIndices();
		// The divisor is the count of the cells summed. For example, values 2 and 4 plus one
		// blank over 3 rows give 6 / 2 = 3. With no cell summed the result is NaN.
		int totalValuesPresent = 0;
		for(Integer rowIndex : rowIndices) {
			ZiaContentVO contentVO = column.getContentVO(rowIndex);
			// String cells are left out, and every other present cell must hold a Double or the
			// cast throws.
			if(Objects.nonNull(contentVO) && contentVO.getCellType() != ZiaContentVO.Type.STRING) {
				double value = (double) contentVO.getActualObj();
				totalValuesSum += value;		
				totalValuesPresent++;
			}
		}
		double fillAverage = (totalValuesSum/totalValuesPresent);
		column.getConversionEssentials().setFillByAverage(fillAverage);
	}

}
