/*
 * Contract for a column's header, sheet ranges and cells, where row indexes are sheet rows, not
 * positions within the column. In ZiaColumnDataHolderImpl a blank cell gives null from
 * getContentVO, and content ranges are the column ranges without their header row.
 */
package com.zoho.sheet.zia2.interfaces;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ZiaConversionEssentials;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The cells of one column of a table, addressed by sheet row index.
 */
public interface ZiaColumnDataHolder {

    String getHeaderName();

    int getColumnIndex();

    List<ZiaRange> getColumnRange();

    List<ZiaRange> getColumnContentRange();

    boolean isMultiRange();

    List<Integer> getRowIndices();

    ZiaContentVO getContentVO(int rowIndex);

    /**
     * Rows of the column that hold no cell.
     */
    Set<Integer> getMissingIndices();

    LinkedHashMap<String, Set<Integer>> getUniqueValueIndicesMap(boolean mergeNumbers);

    int getUniqueValuesCount(boolean mergeNumbers);

    int getMiscellaneousCellCount();

    ZiaConversionEssentials getConversionEssentials();

    ZiaConstants.ColumnType getColumnType();

    void setColumnType(ZiaConstants.ColumnType columnType);

    ZiaColumnIterator getColumnIterator();
}
