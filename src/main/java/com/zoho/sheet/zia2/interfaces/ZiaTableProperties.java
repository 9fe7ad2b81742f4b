/*
 * Implemented by ZiaTablePropertiesImpl, whose type lists hold one dominant cell type per row or
 * column of the range. Its similarity indexes compare two such lists position by position. The
 * static comparators order tables by start row or start column, ascending.
 */
package com.zoho.sheet.zia2.interfaces;

import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.Comparator;
import java.util.List;

/**
 * The position, size and cell types of one table range, compared with another.
 */
public interface ZiaTableProperties {

    ZiaRange getRange();

    int getStartRowIndex();

    int getStartColIndex();

    int getRowSize();

    int getColSize();

    List<ZiaContentVO.Type> getRowDataTypeList();

    List<ZiaContentVO.Type> getColDataTypeList();

    double getRowDataTypeSimilarityIndex(ZiaTableProperties other);

    double getColDataTypeSimilarityIndex(ZiaTableProperties other);

    boolean hasSameStartRow(ZiaTableProperties other);

    boolean hasSameStartCol(ZiaTableProperties other);

    boolean hasSameRowSize(ZiaTableProperties other);

    boolean hasSameColSize(ZiaTableProperties other);

    /**
     * Sorting with this puts tables in top-to-bottom order.
     */
    static Comparator<ZiaTableProperties> sortByStartRow() {
        return Comparator.comparingInt(ZiaTableProperties::getStartRowIndex);
    }

    static Comparator<ZiaTableProperties> sortByStartCol() {
        return Comparator.comparingInt(ZiaTableProperties::getStartColIndex);
    }
}
