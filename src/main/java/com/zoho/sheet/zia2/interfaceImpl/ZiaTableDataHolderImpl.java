/*
 * Turns a list of table ranges and a grid of sheet cells into one ZiaColumnDataHolderImpl per
 * covered sheet column, plus the sorted union of content rows across all ranges. Each column
 * holder reads its cells through the static getCell. The column and range-type code both use
 * getMostFrequentType. Lookups by header or index scan the column list and return null when
 * nothing matches. The sizes count distinct columns and rows, not sums over ranges.
 */
package com.zoho.sheet.zia2.interfaceImpl;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ZiaUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A table built from the sheet's cells over one or more ranges. The first row of each range is its
 * header row. Columns are keyed by sheet column index, in sheet order.
 */
public class ZiaTableDataHolderImpl implements ZiaTableDataHolder {

    private final List<ZiaRange> tableRanges;
    private final List<ZiaColumnDataHolder> columns = new ArrayList<>();
    private final List<Integer> contentRows;

    public ZiaTableDataHolderImpl(List<ZiaRange> tableRanges, List<List<ZiaContentVO>> cells) {
        this.tableRanges = tableRanges;
        // A TreeMap gathers each column's slice of every range that covers it and later yields
        // columns in ascending index; ranges A1:B3 and A5:B7 give column 0 two slices, rows 0 to 2
        // and 4 to 6.
        Map<Integer, List<ZiaRange>> columnRanges = new TreeMap<>();
        TreeSet<Integer> rows = new TreeSet<>();
        for (ZiaRange range : tableRanges) {
            for (int colIndex = range.getStartColIndex(); colIndex <= range.getEndColIndex(); colIndex++) {
                columnRanges.computeIfAbsent(colIndex, index -> new ArrayList<>())
                        .add(new ZiaRange(range.getStartRowIndex(), colIndex, range.getEndRowIndex(), colIndex));
            }
            // The first row of each range is its header and is skipped, so the example above has
            // content rows 1, 2, 5 and 6.
            for (int rowIndex = range.getStartRowIndex() + 1; rowIndex <= range.getEndRowIndex(); rowIndex++) {
                rows.add(rowIndex);
            }
        }
        this.contentRows = new ArrayList<>(rows);
        // Column holders are built only after all ranges are read, so each one gets its full list
        // of slices.
        columnRanges.forEach((colIndex, ranges) -> columns.add(new ZiaColumnDataHolderImpl(colIndex, ranges, cells)));
    }

    /**
     * A missing row or cell, a null, or an empty display value is a blank, given as null.
     */
    static ZiaContentVO getCell(List<List<ZiaContentVO>> cells, int rowIndex, int colIndex) {
        // Only the upper ends are checked, so short or missing trailing rows read as blank.
        if (rowIndex >= cells.size() || Objects.isNull(cells.get(rowIndex)) || colIndex >= cells.get(rowIndex).size()) {
            return null;
        }
        ZiaContentVO contentVO = cells.get(rowIndex).get(colIndex);
        return Objects.isNull(contentVO) || Objects.isNull(contentVO.getDisplayValue()) || contentVO.getDisplayValue().isEmpty() ? null : contentVO;
    }

    /**
     * The most frequent type among the non-blank cells, the first in type order on a tie;
     * UNDEFINED when all are blank.
     */
    static ZiaContentVO.Type getMostFrequentType(Iterable<ZiaContentVO> contentVOs) {
        Map<ZiaContentVO.Type, Integer> typeCounts = new EnumMap<>(ZiaContentVO.Type.class);
        for (ZiaContentVO contentVO : contentVOs) {
            if (Objects.nonNull(contentVO)) {
                typeCounts.merge(contentVO.getCellType(), 1, Integer::sum);
            }
        }
        ZiaContentVO.Type mostFrequent = ZiaContentVO.Type.UNDEFINED;
        int maxCount = 0;
        // EnumMap iterates in enum declaration order, and a later type replaces the leader only
        // with a strictly higher count, which is how ties go to the earlier type.
        for (Map.Entry<ZiaContentVO.Type, Integer> entry : typeCounts.entrySet()) {
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                mostFrequent = entry.getKey();
            }
        }
        return mostFrequent;
    }

    @Override
    public List<ZiaColumnDataHolder> getAllColumnDataHolders() {
        return columns;
    }

    @Override
    public File getAsCsvFile() throws IOException {
        return ZiaUtilities.convertColumnDataHolderToCsv(getAllColumnDataHolders(), contentRows);
    }

    @Override
    public int getRowSize() {
        return contentRows.size();
    }

    @Override
    public int getColSize() {
        return columns.size();
    }

    @Override
    public ZiaColumnDataHolder getColumnDataHolderByHeader(String header) {
        for (ZiaColumnDataHolder column : columns) {
            // Exact, case-sensitive match, and the first matching column wins.
            if (column.getHeaderName().equals(header)) {
                return column;
            }
        }
        return null;
    }

    @Override
    public ZiaColumnDataHolder getColumnDataHolderByIndex(int colIndex) {
        for (ZiaColumnDataHolder column : columns) {
            if (column.getColumnIndex() == colIndex) {
                return column;
            }
        }
        return null;
    }

    @Override
    public String getHeaderNameOfColumn(int colIndex) {
        ZiaColumnDataHolder column = getColumnDataHolderByIndex(colIndex);
        return Objects.isNull(column) ? null : column.getHeaderName();
    }

    @Override
    public double getMiscellaneousValueRatio(int colIndex) {
        // colIndex must be a column of the table; 2 UNDEFINED-typed cells over 8 content rows give
        // 0.25. Blanks lower the ratio, since the denominator counts all content rows of the
        // table.
        return (double) getColumnDataHolderByIndex(colIndex).getMiscellaneousCellCount() / getRowSize();
    }

    @Override
    public List<ZiaRange> getTableContentRange() {
        List<ZiaRange> contentRanges = new ArrayList<>();
        for (ZiaRange range : tableRanges) {
            // Each range loses its header row, and the ranges stay separate rather than being
            // merged.
            contentRanges.add(new ZiaRange(range.getStartRowIndex() + 1, range.getStartColIndex(), range.getEndRowIndex(), range.getEndColIndex()));
        }
        return contentRanges;
    }

    @Override
    public Iterator<ZiaColumnDataHolder> iterator() {
        return columns.iterator();
    }
}
