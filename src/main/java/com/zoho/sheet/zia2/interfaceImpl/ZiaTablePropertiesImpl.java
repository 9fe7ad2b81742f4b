/*
 * Summarizes one range of raw sheet cells as a dominant cell type per row and per column, so that
 * two ranges can be compared by position, size and type pattern. Both lists are built once in the
 * constructor with the shared getCell and getMostFrequentType, and the header row counts like any
 * other row here. Similarity compares the lists position by position, and the hasSame methods
 * compare start and size through ZiaRange.
 */
package com.zoho.sheet.zia2.interfaceImpl;

import com.zoho.sheet.zia2.interfaces.ZiaTableProperties;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.ArrayList;
import java.util.List;

/**
 * The position, size and cell types of one table range, taken from the sheet's cells.
 */
public class ZiaTablePropertiesImpl implements ZiaTableProperties {

    private final ZiaRange range;
    private final List<ZiaContentVO.Type> rowDataTypeList = new ArrayList<>();
    private final List<ZiaContentVO.Type> colDataTypeList = new ArrayList<>();

    public ZiaTablePropertiesImpl(ZiaRange range, List<List<ZiaContentVO>> cells) {
        this.range = range;
        // Row types go top to bottom over the range's columns; a row whose cells are all blank
        // gets UNDEFINED.
        for (int rowIndex = range.getStartRowIndex(); rowIndex <= range.getEndRowIndex(); rowIndex++) {
            List<ZiaContentVO> rowCells = new ArrayList<>();
            for (int colIndex = range.getStartColIndex(); colIndex <= range.getEndColIndex(); colIndex++) {
                rowCells.add(ZiaTableDataHolderImpl.getCell(cells, rowIndex, colIndex));
            }
            rowDataTypeList.add(ZiaTableDataHolderImpl.getMostFrequentType(rowCells));
        }
        // Column types go left to right over every row including the first, so a header cell
        // counts toward its column's type.
        for (int colIndex = range.getStartColIndex(); colIndex <= range.getEndColIndex(); colIndex++) {
            List<ZiaContentVO> colCells = new ArrayList<>();
            for (int rowIndex = range.getStartRowIndex(); rowIndex <= range.getEndRowIndex(); rowIndex++) {
                colCells.add(ZiaTableDataHolderImpl.getCell(cells, rowIndex, colIndex));
            }
            colDataTypeList.add(ZiaTableDataHolderImpl.getMostFrequentType(colCells));
        }
    }

    /**
     * The share of positions, over the longer list, where both lists hold the same type.
     */
    private static double getSimilarityIndex(List<ZiaContentVO.Type> types, List<ZiaContentVO.Type> otherTypes) {
        int matches = 0;
        // Positions past the shorter list count as mismatches through the longer length: [FLOAT,
        // STRING, DATE] against [FLOAT, DATE] matches only at position 0, giving 1 / 3.
        for (int i = 0; i < Math.min(types.size(), otherTypes.size()); i++) {
            if (types.get(i) == otherTypes.get(i)) {
                matches++;
            }
        }
        return (double) matches / Math.max(types.size(), otherTypes.size());
    }

    @Override
    public ZiaRange getRange() {
        return range;
    }

    @Override
    public int getStartRowIndex() {
        return range.getStartRowIndex();
    }

    @Override
    public int getStartColIndex() {
        return range.getStartColIndex();
    }

    @Override
    public int getRowSize() {
        return range.getRowSize();
    }

    @Override
    public int getColSize() {
        return range.getColSize();
    }

    @Override
    public List<ZiaContentVO.Type> getRowDataTypeList() {
        return rowDataTypeList;
    }

    @Override
    public List<ZiaContentVO.Type> getColDataTypeList() {
        return colDataTypeList;
    }

    @Override
    public double getRowDataTypeSimilarityIndex(ZiaTableProperties other) {
        return getSimilarityIndex(rowDataTypeList, other.getRowDataTypeList());
    }

    @Override
    public double getColDataTypeSimilarityIndex(ZiaTableProperties other) {
        return getSimilarityIndex(colDataTypeList, other.getColDataTypeList());
    }

    @Override
    public boolean hasSameStartRow(ZiaTableProperties other) {
        return getStartRowIndex() == other.getStartRowIndex();
    }

    @Override
    public boolean hasSameStartCol(ZiaTableProperties other) {
        return getStartColIndex() == other.getStartColIndex();
    }

    @Override
    public boolean hasSameRowSize(ZiaTableProperties other) {
        return getRowSize() == other.getRowSize();
    }

    @Override
    public boolean hasSameColSize(ZiaTableProperties other) {
        return getColSize() == other.getColSize();
    }
}
