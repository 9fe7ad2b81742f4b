/*
 * Refines the column classification produced by the NL helper's code generator and stores the
 * result for the insight deciders. The categorical, numerical, semi, date, skip and skew header
 * lists are read and pruned of overlaps, long-text categorical columns, near-duplicate or unskewed
 * numerical columns and skip-listed headers, and year-like semi columns are promoted to semi date.
 * The final lists are published to the InsightDecisionHolder and stamped onto each column holder
 * as its type. Correlation pairs are then filtered and grouped by type combination, and table
 * properties are built last from the published lists.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights;

import com.zlabs.nlp.bots.application.zsheets.helper.SheetCodeGenerator;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.ZiaSubTaskAbstract;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaColumnIterator;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.statistics.Stats;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaInsightUtils;
import com.zoho.sheet.zia2.utils.ZiaUtilities;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightProperties;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ZiaInsightDecisionPreProcess extends ZiaSubTaskAbstract {

    /**
     * Passed as the error-rate argument of ZiaInsightUtils.checkYearColumns in filterYearColumns.
     */
    private static final int MAX_ERROR_RATE = 10;

    /**
     * These header lists are filled by extractRecommendedColumns and then trimmed or replaced by
     * the later steps; whatever they reference when updateRecommendedColumnsInHolder runs is what
     * the holder receives.
     */
    private List<String> categoricalColumns;
    private List<String> numericalColumns;
    private List<String> semiColumns;
    private List<String> semiDateColumns;
    private List<String> dateColumns;
    private List<String> skipColumns;
    private List<String> skewColumns;
    /**
     * Both flags are set right after extraction, before any cleansing, so a table whose numerical
     * columns are all dropped later still reports hasNumCol as true.
     */
    private boolean hasCatCol;
    private boolean hasNumCol;

    /**
     * Holds the date column with the largest day count from the code generator; it is left
     * unchanged when that map is empty.
     */
    private ZiaColumnDataHolder highestDateCol;

    public ZiaInsightDecisionPreProcess(ZiaHolder holder) {
        super(holder);
    }

    @Override
    public void execute() throws Exception {
        // The order matters: the cleansing steps read and replace the lists, the holder must get
        // the final lists before types and combinations are derived from them, and
        // updateInsightProperties reads the recommended columns back from the holder.
        extractRecommendedColumns();
        cleanseNumColWithCatBehaviour();
        cleanseCatColOfMultiLineType();
        filterColumnHeaderSkipList();
        filterYearColumns();
        updateRecommendedColumnsInHolder();
        updateColumnDataTypes();
        updateInsightCombinations();
        updateInsightProperties();
    }
    
    /**
     * Drops categorical columns dominated by long text, with the ratio taken over non-missing
     * rows. For example, with 100 rows of which 10 are missing, 72 long cells give 72/90 = 0.8 and
     * the column is dropped. A column with no non-missing rows is dropped as well.
     */
    private void cleanseCatColOfMultiLineType(){
        List<String> cleansedCatCols = new ArrayList<>();
        for(String catColHeader: categoricalColumns) {
            ZiaTableDataHolder tableDataHolder = this.holder.getTableDataHolder();
            ZiaColumnDataHolder catColHolder = tableDataHolder.getColumnDataHolderByHeader(catColHeader);
            int count = getMultiLineCellCount(catColHolder);
            int rowSize = tableDataHolder.getRowSize();
            rowSize = rowSize - catColHolder.getMissingIndices().size();
            if(rowSize<=0 || (double) count/rowSize >= 0.8) {
                continue;
            }
            cleansedCatCols.add(catColHeader);
        }
        this.categoricalColumns = cleansedCatCols;
    }

    /**
     * Reads every header list from the code generator and removes overlaps: skip columns leave the
     * categorical list, and semi, skip and skew columns leave the numerical list. The returned
     * lists are changed in place. semiDateColumns starts empty and is filled only by
     * filterYearColumns.
     */
    private void extractRecommendedColumns() {
        SheetCodeGenerator codeGenerator = this.holder.getNlHelper().getCodeGenerator();
        categoricalColumns = codeGenerator.getCategoricalColumns();
        numericalColumns = codeGenerator.getNumericalColumns();
        semiColumns = codeGenerator.getSemiColumns();
        dateColumns = codeGenerator.getDateColumns();
        skipColumns  = codeGenerator.getSkipColumns();
        skewColumns = codeGenerator.getSkewColumns();
        semiDateColumns = new ArrayList<>();

        categoricalColumns.removeAll(skipColumns);
        numericalColumns.removeAll(semiColumns);
        numericalColumns.removeAll(skipColumns);
        numericalColumns.removeAll(skewColumns);

        hasCatCol = !categoricalColumns.isEmpty();
        hasNumCol = !numericalColumns.isEmpty();
    }
    

    /**
     * If the values shared by num1Col and num2Col make up at least 80% of the unique values of num1Col,
     * num1Col is added to the skipColumn; likewise for num2Col.
     * The remaining numerical columns are then kept only if they are skewed.
     */
    private void cleanseNumColWithCatBehaviour(){
        ZiaTableDataHolder tableDataHolder = this.holder.getTableDataHolder();
        // A set, so a column flagged by several pairs is removed only once; this local set shadows
        // the skipColumns field, which is left untouched.
        Set<String> skipColumns = new HashSet<>();
        int size = numericalColumns.size();
        for(int i = 0;i<size;i++) {
            String num1Header = numericalColumns.get(i);
            ZiaColumnDataHolder num1Col = tableDataHolder.getColumnDataHolderByHeader(num1Header);
            int num1ColIndex = num1Col.getColumnIndex();
            Set<String> num1UniqueValues = num1Col.getUniqueValueIndicesMap(true).keySet();
            for(int j = i+1;j<size;j++) {
                String num2Header = numericalColumns.get(j);
                ZiaColumnDataHolder num2Col = tableDataHolder.getColumnDataHolderByHeader(num2Header);
                int num2ColIndex = num2Col.getColumnIndex();
                // Two headers resolving to the same column index are not compared, since they
                // would share all of their values.
                if(num1ColIndex == num2ColIndex) {
                    continue;
                }
                Set<String> num2UniqueValues = num2Col.getUniqueValueIndicesMap(true).keySet();
                addMostDuplicateToSkipColumn(skipColumns, num1UniqueValues, num2UniqueValues, num1Header, num2Header);
            }
        }
        numericalColumns.removeAll(skipColumns);
        numericalColumns = keepSkewedColumns(numericalColumns, tableDataHolder);
    }

    /**
     * Flags each column of the pair whose unique values are at least 80% shared with the other.
     * With 10 unique values in the first, 20 in the second and 8 shared, 8/10 = 0.8 flags the
     * first, while 8/20 = 0.4 keeps the second. A column with no unique values gives 0/0 = NaN,
     * which fails the comparison, so it is not flagged.
     */
    private static void addMostDuplicateToSkipColumn(Set<String> skipColumns, Set<String> num1UniqueValues, Set<String> num2UniqueValues, String num1Header, String num2Header) {
        Set<String> duplicates = getDuplicates(num1UniqueValues, num2UniqueValues);
        if((double)duplicates.size()/num1UniqueValues.size() >= 0.8){
            skipColumns.add(num1Header);
        }
        if((double)duplicates.size()/num2UniqueValues.size() >= 0.8){
            skipColumns.add(num2Header);
        }
    }

    /**
     * Gathers each column's numeric cell values, skipping null and non-number cells. A header is
     * kept only when the absolute value of Stats.findSkewness exceeds 0.3, so -0.5 keeps it and
     * 0.2 drops it. The input order is preserved.
     */
    private static List<String> keepSkewedColumns(List<String> numericalColumns, ZiaTableDataHolder tableDataHolder) {
        List<String> skewedColumns = new ArrayList<>();
        for(String numColHeader : numericalColumns){
            ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByHeader(numColHeader);
            List<Integer> rowIndices = columnDataHolder.getRowIndices();
            List<Double> doubleList = new ArrayList<>();
            for(Integer rowIndex : rowIndices){
                ZiaContentVO contentVO = columnDataHolder.getContentVO(rowIndex);
                if(Objects.nonNull(contentVO) && contentVO.getCellType().isNumberType()){
                    // The cast relies on number-type cells holding a Double as their actual
                    // object.
                    Double value = (Double) contentVO.getActualObj();
                    doubleList.add(value);
                }
            }
            double skewness = Stats.findSkewness(doubleList.stream().mapToDouble(Double::doubleValue).toArray());
            if(Math.abs(skewness) > 0.3){
                skewedColumns.add(numColHeader);
            }
        }
        return skewedColumns;
    }

    /**
     * Counts the cells whose display value is longer than 255 characters; null entries from the
     * iterator are skipped rather than counted.
     */
    private static int getMultiLineCellCount(ZiaColumnDataHolder catColHolder) {
        ZiaColumnIterator columnIterator = catColHolder.getColumnIterator();
        int count = 0;
        while (columnIterator.hasNext()){
            ZiaContentVO contentVO = columnIterator.next();
            if(Objects.isNull(contentVO)){
                continue;
            }
            String displayValue = contentVO.getDisplayValue();
            if(displayValue.length() > 255){
                count++;
            }
        }
        return count;
    }

    /**
     * Headers on the generator's header skip list are removed from the categorical and numerical
     * lists. Those with calendar wording are also added to the semi list once, which runs before
     * filterYearColumns reads that list.
     */
    private void filterColumnHeaderSkipList() {
        SheetCodeGenerator codeGenerator = holder.getNlHelper().getCodeGenerator();
        for (String columnHeader : codeGenerator.getColumnHeaderSkipList()) {
            if (ZiaInsightUtils.containsCalenderWordingInHeader(columnHeader) && !semiColumns.contains(columnHeader)) {
                semiColumns.add(columnHeader);
            }
            categoricalColumns.remove(columnHeader);
            numericalColumns.remove(columnHeader);
        }
    }

    /**
     split the semi column header names by space and if a column header name contains the word 'year', add it to the semi date columns when it passes the year column check
     */
    private void filterYearColumns() {
        List<String> yearColumns = new ArrayList<>();
        for(String columnName : semiColumns){
            // Words come from splitting on a single space and are matched against "Year" ignoring
            // case, so "Fiscal year" qualifies while "Years" or "Year-End" does not.
            String[] columnWords = columnName.split(" ");
            for(String word : columnWords){
                if(word.equalsIgnoreCase("Year")){
                    yearColumns.add(columnName);
                }
            }
        }
        // Only candidates that pass checkYearColumns become semi date columns, and they also stay
        // in the semi list.
        for(String columnName : yearColumns){
            if(ZiaInsightUtils.checkYearColumns(columnName, holder,MAX_ERROR_RATE)){
                semiDateColumns.add(columnName);
            }
        }
    }

    /**
     * The map holds these list objects themselves, so this must run after every step that replaces
     * or trims them.
     */
    private void updateRecommendedColumnsInHolder() {
        Map<ZiaConstants.ColumnType, List<String>> recommendedColumns = new HashMap<>();
        recommendedColumns.put(ZiaConstants.ColumnType.CATEGORICAL, categoricalColumns);
        recommendedColumns.put(ZiaConstants.ColumnType.NUMERICAL, numericalColumns);
        recommendedColumns.put(ZiaConstants.ColumnType.SEMI, semiColumns);
        recommendedColumns.put(ZiaConstants.ColumnType.SKIP, skipColumns);
        recommendedColumns.put(ZiaConstants.ColumnType.DATE, dateColumns);
        recommendedColumns.put(ZiaConstants.ColumnType.SKEW, skewColumns);
        recommendedColumns.put(ZiaConstants.ColumnType.SEMIDATE, semiDateColumns);
        holder.getInsightDecisionHolder().setRecommendedColumns(recommendedColumns);
    }

    /**
     * Types are applied in this order, so a header in several lists ends with the last type
     * applied. Every semi date column is drawn from the semi list and therefore ends as SEMIDATE.
     */
    private void updateColumnDataTypes() {
        updateColumnDataType(categoricalColumns, ZiaConstants.ColumnType.CATEGORICAL);
        updateColumnDataType(numericalColumns, ZiaConstants.ColumnType.NUMERICAL);
        updateColumnDataType(dateColumns, ZiaConstants.ColumnType.DATE);
        updateColumnDataType(skipColumns, ZiaConstants.ColumnType.SKIP);
        updateColumnDataType(semiColumns, ZiaConstants.ColumnType.SEMI);
        updateColumnDataType(semiDateColumns, ZiaConstants.ColumnType.SEMIDATE);
    }

    /**
     * Turns the generator's pairwise correlations into typed column combinations. A pair is
     * discarded when it has one header twice, a null, NaN or infinite value, an irrelevant column,
     * a header without a column holder, or a column whose miscellaneous value ratio exceeds 0.5.
     * Each remaining pair goes to one type list, and each list is deduplicated and sorted by
     * absolute correlation.
     */
    private void updateInsightCombinations() {
        SheetCodeGenerator codeGenerator = this.holder.getNlHelper().getCodeGenerator();
        // A copy, so removing keys below leaves the generator's map unchanged.
        Map<String, Double> correlationMap = new HashMap<>(codeGenerator.getCorrelationMap());
        ZiaTableDataHolder tableDataHolder = this.holder.getTableDataHolder();
        List<ZiaCombinationVO> numToNum = new ArrayList<>();
        List<ZiaCombinationVO> catToCat = new ArrayList<>();
        List<ZiaCombinationVO> numToCat = new ArrayList<>();
        List<ZiaCombinationVO> catToNum = new ArrayList<>();
        List<ZiaCombinationVO> dateToNum = new ArrayList<>();
        List<ZiaCombinationVO> dateToCat = new ArrayList<>();
        Set<String> keysToRemove =new HashSet<>();
        Set<String> skipColumns = new HashSet<String>();

        // Irrelevant headers are gathered from every column of the table, not only from the
        // recommended lists.
        for(ZiaColumnDataHolder columnDataHolder :tableDataHolder){
            if(ZiaInsightUtils.isIrrelevantColumn(columnDataHolder.getHeaderName())){
                skipColumns.add(columnDataHolder.getHeaderName());
            }
        }
        
        for (String key : correlationMap.keySet()) {
            // Keys are two headers joined by INSIGHT_CORR_DELIMITER.
            String[] split = key.split(ZiaConstants.INSIGHT_CORR_DELIMITER); 
            String col1Header = split[0];
            String col2Header = split[1];
            Double corr = correlationMap.get(key);
            if(col1Header == null || col2Header == null){
                continue;
            }
            if(col1Header.equals(col2Header) || corr == null || corr.isNaN() || corr.isInfinite()){
                keysToRemove.add(key);
                continue;
            }
            if(skipColumns.contains(col1Header) || skipColumns.contains(col2Header)){
                keysToRemove.add(key);
                continue;
            }
            ZiaColumnDataHolder column1DataHolder = tableDataHolder.getColumnDataHolderByHeader(col1Header);
            ZiaColumnDataHolder column2DataHolder = tableDataHolder.getColumnDataHolderByHeader(col2Header);
            if(column1DataHolder == null || column2DataHolder == null){
                keysToRemove.add(key);
                continue;
            }
            int col1Index = column1DataHolder.getColumnIndex();
            int col2Index = column2DataHolder.getColumnIndex();
            // if more than 50% of the column data is miscellaneous then skip the correlation between that column
            if(tableDataHolder.getMiscellaneousValueRatio(col1Index) > 0.5 || tableDataHolder.getMiscellaneousValueRatio(col2Index) > 0.5){
                continue;
            }
            ZiaCombinationVO combinationVO = new ZiaCombinationVO(col1Index,col2Index,col1Header,col2Header,corr);
            // The branches are tested in order and the first match wins; for example, a
            // categorical first header with a numerical second goes to CAT_TO_NUM. A pair whose
            // second header is a semi column lands in NUM_TO_CAT whatever its first header, unless
            // an earlier branch matched. Pairs matching no branch are not kept.
            if (categoricalColumns.contains(col1Header) && numericalColumns.contains(col2Header)) {
                catToNum.add(combinationVO);
            } else if (categoricalColumns.contains(col1Header) && categoricalColumns.contains(col2Header)) {
                catToCat.add(combinationVO);
            } else if ((numericalColumns.contains(col1Header) && categoricalColumns.contains(col2Header)) || semiColumns.contains(col2Header)) {
                numToCat.add(combinationVO);
            } else if (numericalColumns.contains(col1Header) && numericalColumns.contains(col2Header)) {
                numToNum.add(combinationVO);
            } else if (dateColumns.contains(col1Header) && numericalColumns.contains(col2Header)) {
                dateToNum.add(combinationVO);
            } else if (dateColumns.contains(col1Header) && categoricalColumns.contains(col2Header)) {
                dateToCat.add(combinationVO);
            }
        }

        correlationMap.keySet().removeAll(keysToRemove);
        
        Map<ZiaConstants.InsightCombination, List<ZiaCombinationVO>> insightCombinationMap = new HashMap<>();
        insightCombinationMap.put(ZiaConstants.InsightCombination.NUM_TO_NUM, sortInDescendingAbsValue(numToNum));
        insightCombinationMap.put(ZiaConstants.InsightCombination.CAT_TO_CAT, sortInDescendingAbsValue(catToCat));
        insightCombinationMap.put(ZiaConstants.InsightCombination.NUM_TO_CAT, sortInDescendingAbsValue(numToCat));
        insightCombinationMap.put(ZiaConstants.InsightCombination.CAT_TO_NUM, sortInDescendingAbsValue(catToNum));
        insightCombinationMap.put(ZiaConstants.InsightCombination.DATE_TO_NUM, sortInDescendingAbsValue(dateToNum));
        insightCombinationMap.put(ZiaConstants.InsightCombination.DATE_TO_CAT, sortInDescendingAbsValue(dateToCat));
        InsightDecisionHolder insightDecisionHolder = this.holder.getInsightDecisionHolder();
        insightDecisionHolder.setInsightCombinationMap(insightCombinationMap);
        insightDecisionHolder.setBestNumColumn(getBestNumColumn(insightCombinationMap));

        Map<String, Integer> numberOfDays = codeGenerator.getNumberOfDays();
        // The header with the largest day count becomes the best date column; on a tie, the first
        // maximum met in the map's iteration order is kept.
        numberOfDays.entrySet().stream().max(Comparator.comparingInt(Map.Entry::getValue)).ifPresent(i->{
            highestDateCol = tableDataHolder.getColumnDataHolderByHeader(i.getKey());
        });
        insightDecisionHolder.setBestDateCol(highestDateCol);
        insightDecisionHolder.setNumberOfDays(numberOfDays);
    }

    /**
     * Must run after updateRecommendedColumnsInHolder, because the data-set nature is derived from
     * the holder's recommended columns; the categorical and numerical flags date from extraction.
     */
    private void updateInsightProperties() {
        int rowSize = this.holder.getTableDataHolder().getRowSize();
        int colSize = this.holder.getTableDataHolder().getColSize();
        ZiaConstants.DataSetNature dataSetNature = ZiaUtilities.getDataSetNatureBased(this.holder.getInsightDecisionHolder().getRecommendedColumns());
        InsightProperties properties = new InsightProperties(rowSize, dataSetNature, colSize);
        properties.setCatColPresent(hasCatCol);
        properties.setNumColPresent(hasNumCol);
        this.holder.getInsightDecisionHolder().setInsightProperties(properties);
    }

    private void updateColumnDataType(List<String> columnNames, ZiaConstants.ColumnType columnType) {
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        for(String columnName : columnNames){
            ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByHeader(columnName);
            // Headers without a column holder are skipped.
            if(columnDataHolder != null){
                columnDataHolder.setColumnType(columnType);
            }
        }
    }

    /**
     * Returns null when no numerical column remains. Otherwise the result is the two headers of
     * the NUM_TO_NUM pair with the highest absolute correlation, or the first numerical header
     * alone when there is no such pair. The list order follows the HashSet, not the pair order.
     */
    private List<String> getBestNumColumn(Map<ZiaConstants.InsightCombination, List<ZiaCombinationVO>> insightCombinationMap) {
        List<ZiaCombinationVO> numToNum = insightCombinationMap.get(ZiaConstants.InsightCombination.NUM_TO_NUM);
        if(numericalColumns.isEmpty()){
            return null;
        }
        Set<String> bestNumCols = new HashSet<>();
        bestNumCols.add(numericalColumns.get(0));
        if(!numToNum.isEmpty()){
            bestNumCols.clear();
            ZiaCombinationVO ziaCombinationVO = numToNum.get(0);
            bestNumCols.add(ziaCombinationVO.getCol1Name());
            bestNumCols.add(ziaCombinationVO.getCol2Name());
        }
        return new ArrayList<>(bestNumCols);
    }
    
    /**
     * Duplicates are dropped by equals, keeping the first, then the list is ordered by absolute
     * correlation value from highest to lowest.
     */
    private List<ZiaCombinationVO> sortInDescendingAbsValue(List<ZiaCombinationVO> list) {
        List<ZiaCombinationVO> currList = new ArrayList<>();
        for(ZiaCombinationVO combinationVO: list){
            if(!currList.contains(combinationVO)){
                currList.add(combinationVO);
            }
        }
        currList.sort(Comparator.comparingDouble(ZiaCombinationVO::getAbsCorrelationValue).reversed());
        return currList;
    }

    /**
     * Walks the smaller set and keeps the values also found in the larger one, which gives their
     * intersection. On equal sizes the second argument is the one walked, and neither input set is
     * changed.
     */
    private static <T> Set<T> getDuplicates(Set<T> num1UniqueValues, Set<T> num2UniqueValues) {
        Set<T> col1UniqueValues = num1UniqueValues.size() < num2UniqueValues.size() ? num1UniqueValues : num2UniqueValues;
        Set<T> col2UniqueValues = num1UniqueValues.size() < num2UniqueValues.size() ? num2UniqueValues : num1UniqueValues;
        Set<T> duplicateValues = new HashSet<>();

        for(T col1Val : col1UniqueValues) {
            if (col2UniqueValues.contains(col1Val)) {
                duplicateValues.add(col1Val);
            }
        }
        return duplicateValues;
    }
}
