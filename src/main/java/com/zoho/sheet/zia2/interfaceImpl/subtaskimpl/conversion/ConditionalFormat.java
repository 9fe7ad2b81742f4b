/*
 * Adds conditional-format suggestions to the holder's queue in two passes. Every categorical
 * column that is not serial-like and not overlapped by a checkbox is tested for duplicate, unique
 * or small-category ("special") highlighting, and each kind is capped at limit. Ranked numeric
 * columns are then checked until limit numeric rules exist, each getting a less-or-equal or
 * greater-or-equal threshold from quartile bins. Only the numeric indices are removed from the
 * rankings afterwards. The counters and remove lists are instance fields and are not reset by
 * analyze.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.ConditionalFormatResponse;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class ConditionalFormat implements ZiaDecider {

    /**
     * A singleton-value share of at least 100 - 25 = 75% selects duplicate highlighting; a share
     * above 0 and up to 25% selects unique highlighting.
     */
    private static final double UNIQUENESS_HIGH = 25;
    private static final double UNIQUENESS_LOW = 0;
    /**
     * Used two ways: as an upper bound on quartile size ratios in generateNumericalCF and as a
     * lower bound on the min/max occupancy ratio in isValidDistribution.
     */
    private static final double DISTRIBUTION_PER = 60;
    private static final double ERROR_RATE = 10;
    /**
     * Upper bound on distinct values per row, as a percentage, for the special categorical rule.
     */
    private static final double ROW_DIST_RATIO = 40;
    private static final int MAX_ALLOWED_UNIQUE = 5;
    /**
     * Ranges of categorical columns that got a response.
     */
    private final List<ZiaRange> catRemoveList = new ArrayList<>();
    /**
     * Indices of numeric columns that got a response; filterUsedColumns removes these from the
     * rankings.
     */
    private final List<Integer> numRemoveList = new ArrayList<>();
    /**
     * 2 when there are 12 or more valid numeric columns, else 1; each categorical kind and the
     * numeric pass are capped at it separately.
     */
    private int limit;
    /**
     * Passed as the table range into every response.
     */
    List<ZiaRange> tableContentRange;
    private int catDupCount = 0, catUniqueCount = 0, catSpecialCount = 0, numCount = 0;

    @Override
    public void analyze(ZiaHolder holder) {
        long startTime = System.currentTimeMillis();
        ConversionHolder conversionHolder = holder.getConversionHolder();
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        tableContentRange = tableDataHolder.getTableContentRange();
        List<ZiaColumnDataHolder> categoricalCols = conversionHolder.getCategoricalCols();
        List<Integer> numericalCols = conversionHolder.getRankings();
        int rowSize = conversionHolder.getRowSize();
        limit = conversionHolder.getValidNumCols().size() >= 12 ? 2 : 1;
        generateConditionalFormat(categoricalCols, numericalCols, rowSize, holder, tableDataHolder);
        holder.addTimeLine(ZiaConstants.conversionTask.CONDITIONAL_FORMAT, System.currentTimeMillis() - startTime, ZiaConstants.TaskType.SUBTASK);
    }

    private void generateConditionalFormat(List<ZiaColumnDataHolder> categoricalCols, List<Integer> numericalCols, int rowSize, ZiaHolder ziaHolder, ZiaTableDataHolder tableDataHolder) {
        ConversionHolder conversionHolder = ziaHolder.getConversionHolder();
        Queue<ZiaConversionResponse> conditionalFormatResponseQueue = conversionHolder.getConditonalFormatResponseQueue();

        for (ZiaColumnDataHolder catCol : categoricalCols) {
            if (!ConversionUtils.isSerialIncludedColumn(catCol.getHeaderName())) {
                if (!ziaHolder.getDecisionHelper().isCheckBoxOverlapped(catCol)) {
                    generateCategoricalCF(catCol, rowSize, conditionalFormatResponseQueue);
                }
            }
        }
        // numCount is raised inside generateNumericalCF, so the loop stops once enough numeric
        // rules exist.
        for (int i = 0; i < numericalCols.size() && numCount < limit; i++) {
            ZiaColumnDataHolder numCol = tableDataHolder.getColumnDataHolderByIndex(numericalCols.get(i));
            if (!ConversionUtils.isSerialIncludedColumn(numCol.getHeaderName())) {
                generateNumericalCF(numCol, conditionalFormatResponseQueue);
            }
        }
        if(numCount > 0){
            filterUsedColumns(conversionHolder);
        }
    }

    private void generateNumericalCF(ZiaColumnDataHolder column, Queue<ZiaConversionResponse> conditonalFormatResponseQueue) {
        if(column.isMultiRange()){
            return;
        }
        ZiaRange columnRange = column.getColumnRange().get(0);
        ZiaRange contentRange = column.getColumnContentRange().get(0);
        List<Double> columnValues = ConversionUtils.retrieveColumnValues(column);
        // Bins 0-3 are read, and bins 1 and 2 serve as divisors, so four lists are expected back.
        List<ArrayList<Double>> binnedList = ConversionUtils.binningHelper(columnValues, 4); // one bin per quartile
        List<Double> firstQuartileList = binnedList.get(0);
        List<Double> secondQuartileList = binnedList.get(1);
        List<Double> thirdQuartileList = binnedList.get(2);
        List<Double> LastQuartileList = binnedList.get(3);
        String condValue;
        ZiaConversionEssentials colConvEssentials = column.getConversionEssentials();
        Set<Integer> improperDataIndices = colConvEssentials.getImproperDataIndices();
        int firstSize = firstQuartileList.size();
        int lastSize = LastQuartileList.size();
        // The low tail is targeted when the first bin is smaller than the last and holds more than
        // one value. Otherwise the high tail is tried, unless the last bin holds one value.
        // Example sizes 2,5,6,9: ratios 40% and about 33%, both under 60, so the rule is
        // less-or-equal the first bin's last element.
        if (firstSize < lastSize && firstSize != 1) {
            double ratio1 = ((double) firstSize / secondQuartileList.size()) * 100;
            double ratio2 = ((double) firstSize / thirdQuartileList.size()) * 100;
            if (ratio1 < DISTRIBUTION_PER && ratio2 < DISTRIBUTION_PER) {
                double cVal = firstQuartileList.get(firstSize - 1);
                int floatIndex = colConvEssentials.getFloatPrecision();
                if (floatIndex != 0) {
                    DecimalFormat decimalFormatter = ConversionUtils.getDecimalFormatter(floatIndex);
                    condValue = decimalFormatter.format(cVal);
                } else {
                    // With no float precision the cutoff is rounded up, so 12.3 becomes "13".
                    condValue = String.valueOf((int) Math.ceil(cVal));
                }
                ConditionalFormatResponse cfResponse = new ConditionalFormatResponse(column.getHeaderName(),column.getColumnIndex(), contentRange, tableContentRange,
                        ZiaConstants.CF_CONDITION_TYPE.ANY_VALUE, ZiaConstants.CF_CONDITION.LESS_THAN_EQUAL, condValue,
                        ZiaConstants.ConversionSubType.cfNumerical.toString(), !improperDataIndices.isEmpty(), columnRange);
                conditonalFormatResponseQueue.add(cfResponse);
                numRemoveList.add(column.getColumnIndex());
                numCount++;
            }
        } else  if (lastSize != 1){
            double ratio1 = ((double) lastSize / secondQuartileList.size()) * 100;
            double ratio2 = ((double) lastSize / thirdQuartileList.size()) * 100;
            if (ratio1 < DISTRIBUTION_PER && ratio2 < DISTRIBUTION_PER) {
                // The high tail's cutoff is the first element of the last bin, paired with
                // greater-or-equal.
                double cVal = LastQuartileList.get(0);
                int floatIndex = colConvEssentials.getFloatPrecision();
                if (floatIndex != 0) {
                    DecimalFormat decimalFormatter = ConversionUtils.getDecimalFormatter(floatIndex);
                    condValue = decimalFormatter.format(cVal);
                } else {
                    condValue = String.valueOf((int) Math.ceil(cVal));
                }
                ConditionalFormatResponse cfResponse = new ConditionalFormatResponse(column.getHeaderName(),column.getColumnIndex(), contentRange, tableContentRange,
                        ZiaConstants.CF_CONDITION_TYPE.ANY_VALUE, ZiaConstants.CF_CONDITION.GREATER_THAN_EQUAL, condValue,
                        ZiaConstants.ConversionSubType.cfNumerical.toString(), !improperDataIndices.isEmpty(), columnRange);
                conditonalFormatResponseQueue.add(cfResponse);
                numRemoveList.add(column.getColumnIndex());
                numCount++;
            }
        }
    }

    private void generateCategoricalCF(ZiaColumnDataHolder column, int rowSize, Queue<ZiaConversionResponse> conditonalFormatResponseQueue) {
        if(column.isMultiRange()){
            return;
        }
        ZiaRange columnRange = column.getColumnRange().get(0);
        ZiaRange contentRange = column.getColumnContentRange().get(0);
        // Skips only when all three categorical counters already exceed limit; each branch below
        // checks its own counter too.
        if (catDupCount > limit && catUniqueCount > limit && catSpecialCount > limit) {
            return;
        }
        Map<String, Set<Integer>> uniqueValueIndicesMap = column.getUniqueValueIndicesMap(true);
        int uniqueValueCount = 0;
        // Counts values that occur on exactly one row.
        for(Map.Entry<String, Set<Integer>> entry : uniqueValueIndicesMap.entrySet()){
            if(entry.getValue().size() == 1){
                uniqueValueCount++;
            }
        }
        // Example with 100 rows: 80 singletons gives 80%, which selects DUPLICATE. 20 singletons
        // gives 20%, which selects UNIQUE. 100% or 0% falls through to the special check.
        double ratioPer = ((double) uniqueValueCount / rowSize) * 100;
        if (ratioPer >= (100 - UNIQUENESS_HIGH) && ratioPer != 100 && catDupCount < limit) {
            ConditionalFormatResponse cfResponse = new ConditionalFormatResponse(column.getHeaderName(), column.getColumnIndex(), contentRange, tableContentRange, ZiaConstants.CF_CONDITION_TYPE.CELL, ZiaConstants.CF_CONDITION.DUPLICATE, ";", ZiaConstants.ConversionSubType.cfDuplicate.toString(), false, columnRange);
            conditonalFormatResponseQueue.add(cfResponse);
            catRemoveList.add(columnRange);
            catDupCount++;
        } else if (ratioPer > UNIQUENESS_LOW && ratioPer <= UNIQUENESS_HIGH && catUniqueCount < limit) {
            ConditionalFormatResponse cfResponse = new ConditionalFormatResponse(column.getHeaderName(), column.getColumnIndex(), contentRange, tableContentRange, ZiaConstants.CF_CONDITION_TYPE.CELL, ZiaConstants.CF_CONDITION.UNIQUE, ";", ZiaConstants.ConversionSubType.cfUnique.toString(), false, columnRange);
            conditonalFormatResponseQueue.add(cfResponse);
            catRemoveList.add(columnRange);
            catUniqueCount++;
        } else {
            List<Integer> occupancy = new ArrayList<>();
            int uniqueValues = uniqueValueIndicesMap.size();
            for (Map.Entry<String, Set<Integer>> entry : uniqueValueIndicesMap.entrySet()) {
                // One value that matches a checkbox wording drops the whole column with no
                // response.
                boolean isCheckBoxType = ZiaConstants.CHECKBOX_WORDINGS.contains(entry.getKey().toUpperCase());
                if (isCheckBoxType) {
                    return;
                }
                occupancy.add(entry.getValue().size());
            }
            double uniqueValueDist = ((double) uniqueValues / rowSize) * 100;
            // Example with 100 rows, counts A:30, B:40, C:30: 3 distinct gives 3%, which is under
            // 40. Sorted occupancy [30,30,40] gives min/max 75%, and 3 is at most 5, so a special
            // rule is added.
            if (uniqueValueDist < ROW_DIST_RATIO && isValidDistribution(occupancy) && uniqueValues <= MAX_ALLOWED_UNIQUE && catSpecialCount < limit) {
                List<String> categoricalNames = new ArrayList<>();
                for(Map.Entry<String, Set<Integer>> entry : uniqueValueIndicesMap.entrySet()){
                    categoricalNames.add(entry.getKey());
                }
                // The condition value is every distinct value joined with "&%".
                ConditionalFormatResponse cfResponse = new ConditionalFormatResponse(column.getHeaderName(), column.getColumnIndex(), contentRange, tableContentRange, ZiaConstants.CF_CONDITION_TYPE.FORMULA, ZiaConstants.CF_CONDITION.FORMULA, String.join("&%",categoricalNames), ZiaConstants.ConversionSubType.cfSpecial.toString(), false, columnRange);
                conditonalFormatResponseQueue.add(cfResponse);
                catRemoveList.add(columnRange);
                catSpecialCount++;
            }
        }
    }

    /**
     * Sorts the caller's list in place and needs it non-empty. Counts [2,5] give min/max = 40%.
     */
    private boolean isValidDistribution(List<Integer> occupancy) {
        Collections.sort(occupancy);
        int size = occupancy.size();
        int max = occupancy.get(size - 1);
        int min = occupancy.get(0);
        // Returns false below 60%, so the [2,5] case fails.
        double distributionPer = ((double)min / max) * 100;
        return distributionPer >= DISTRIBUTION_PER;
    }

    private void filterUsedColumns(ConversionHolder conversionHolder) {
        // Only numeric indices are removed from the rankings; catRemoveList is not passed here.
        ConversionUtils.deleteRankings(conversionHolder, numRemoveList);
    }
}
