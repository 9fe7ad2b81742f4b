/*
 * Proposes checkbox and picklist conversions for columns of the current table. Categorical
 * single-range columns with few distinct values are tested first as checkboxes and then as
 * picklists, each skipped when the decision helper reports an overlap. Numeric columns flagged as
 * binary are added as checkboxes as well. All responses are collected as JSON objects in the two
 * instance lists and then written to the holder through ConversionUtils.applyResponseInHolder, and
 * the elapsed time is recorded as a subtask timeline entry.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.conversionResponse.CheckBoxResponse;
import com.zoho.sheet.zia2.conversionResponse.PicklistResponse;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

public class ZiaTableConversion implements ZiaDecider {

    private final List<JSONObject> checkBoxResponseList = new ArrayList<>();

    private final List<JSONObject> pickListResponseList = new ArrayList<>();

    @Override
    public void analyze(ZiaHolder holder) {
        long startTime = System.currentTimeMillis();

        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        List<ZiaColumnDataHolder> categoricalCols = holder.getConversionHolder().getCategoricalCols();
        List<ZiaColumnDataHolder> validNumCols = holder.getConversionHolder().getValidNumCols();

        for(ZiaColumnDataHolder catCol : categoricalCols){
            if(catCol.isMultiRange()) continue; // multirange is not supported at the moment.
            int uniqueValuesCount = catCol.getUniqueValuesCount(false);
            LinkedHashMap<String, Set<Integer>> absoluteUniqueValueMap = catCol.getUniqueValueIndicesMap(false); // valueMap with mixtype ex : 10 values is taken as different from text 10
            ZiaRange contentRange = catCol.getColumnContentRange().get(0);
            ZiaRange columnRange = catCol.getColumnRange().get(0);

            int rowSize = contentRange.getRowSize();
            double miscellaneousCellRatio = tableDataHolder.getMiscellaneousValueRatio(catCol.getColumnIndex());
            // The ratio uses the whole table's row count, not the column's content rows; for
            // example, 4 unique values over 20 rows give 0.2 and pass, while 6 over 20 give 0.3
            // and are skipped.
            double uniqueValueRatio = (double)uniqueValuesCount / tableDataHolder.getRowSize();

            // Columns that are mostly miscellaneous values, have more than 20 distinct values, are
            // too varied, or have three or fewer content rows are skipped.
            if(miscellaneousCellRatio > 0.5 || uniqueValuesCount > 20 || uniqueValueRatio > 0.25 || rowSize <= 3){
                continue;
            }

            // The checkbox test comes first; a two-value column that fails it can still become a
            // picklist below.
            if(uniqueValuesCount == 2 && ConversionUtils.isCheckBoxCol(getColValues(catCol))){
                if(holder.getDecisionHelper().isCheckBoxOverlapped(catCol)) { // if this column cannot be suggested as checkbox because of other factors to check before suggesting
                    continue;
                }
                CheckBoxResponse cbResponse = new CheckBoxResponse(catCol.getHeaderName(), catCol.getColumnIndex(), contentRange, columnRange);
                checkBoxResponseList.add(cbResponse.applyResponse());
                continue;
            }

            // Each option must appear on average at least three times; for example, 3 unique
            // values need at least 9 content rows.
            if(uniqueValuesCount >= 2 && rowSize >= uniqueValuesCount * 3){
                if(holder.getDecisionHelper().isDropdownOverlapped(catCol)) { // if this column cannot be suggested as dropdown because of other factors to check before suggesting
                    continue;
                }
                // Picklist options are the keys of the LinkedHashMap, so they keep that map's
                // insertion order.
                PicklistResponse plResponse = new PicklistResponse(catCol.getHeaderName(), catCol.getColumnIndex(), contentRange, columnRange, absoluteUniqueValueMap.keySet());
                pickListResponseList.add(plResponse.applyResponse());

            }
        }

        for(ZiaColumnDataHolder numCol : validNumCols){
            // Binary numeric columns become checkboxes without the overlap check applied to
            // categorical columns.
            if(numCol.getConversionEssentials().isBinaryCol()){
                if(numCol.isMultiRange()) continue; // multirange is not supported at the moment.
                CheckBoxResponse cbResponse = new CheckBoxResponse(numCol.getHeaderName(), numCol.getColumnIndex(), numCol.getColumnContentRange().get(0), numCol.getColumnRange().get(0));
                checkBoxResponseList.add(cbResponse.applyResponse());
            }
        }

        ConversionUtils.applyResponseInHolder(holder, ZiaConstants.ConversionMainType.picklist.toString().toUpperCase(), pickListResponseList);
        ConversionUtils.applyResponseInHolder(holder, ZiaConstants.ConversionMainType.checkbox.toString().toUpperCase(), checkBoxResponseList);
        holder.addTimeLine(ZiaConstants.conversionTask.TABLE_CONVERSION, (System.currentTimeMillis()-startTime), ZiaConstants.TaskType.SUBTASK);

    }

    /**
     * Returns the distinct values of the column as strings, taken from the unique-value map
     * fetched with the true flag.
     */
    private String[] getColValues( ZiaColumnDataHolder catCol){
        Map<String, Set<Integer>> colValues = catCol.getUniqueValueIndicesMap(true);
        return colValues.keySet().toArray(new String[0]);
    }
}
