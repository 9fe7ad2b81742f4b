/*
 * Suggests converting the selection into a table when exactly one table range exists and it spans
 * at least MIN_ROW_LIMIT rows and MIN_COL_LIMIT columns. The range's string form is stored in the
 * conversion suggestions map under the upper-cased table type name.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion;

import com.zoho.sheet.zia2.interfaces.ZiaDecider;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaParams;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.List;
import java.util.Map;

public class ZiaInsertTableSuggestion implements ZiaDecider {

    private static final int MIN_ROW_LIMIT = 5; // min rows in a range for the table suggestion
    private static final int MIN_COL_LIMIT = 2; // min cols in a range for the table suggestion


    @Override
    public void analyze(ZiaHolder holder) {

        ZiaParams ziaParams = holder.getZiaParams();
        List<ZiaRange> tableRanges = ziaParams.getTableRanges();
        Map<String, Object> response = holder.getResponseHelper().getConversionSuggestions();
        // Zero or several table ranges produce no suggestion.
        if(tableRanges.size() != 1){
            return;
        }

        ZiaRange tableRange = tableRanges.get(0);
        // For example, a 5-row by 2-column range qualifies, while a 4-row by 10-column range does
        // not.
        if(tableRange.getRowSize() >= MIN_ROW_LIMIT && tableRange.getColSize() >= MIN_COL_LIMIT){
            response.put(ZiaConstants.ConversionMainType.table.toString().toUpperCase(), tableRange.toString());
        }

    }
}
