/*
 * Builds one column's view from the sheet's cells once, in its constructor, and answers every
 * later query from that snapshot. The header comes from the first row of the first range, and the
 * rows below each range's header become the column's content rows. Only non-blank cells are stored
 * by row index, so rows that are in rowIndices but not in contentVOs are the blanks. The dominant
 * cell type and a mixed-type flag go into a ZiaConversionEssentials, and columnType starts
 * UNDEFINED until a caller sets it.
 */
package com.zoho.sheet.zia2.interfaceImpl;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaColumnIterator;
import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ZiaConversionEssentials;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * One column of a table: its header, its ranges (one per table range that covers it) and its
 * non-blank cells by sheet row index.
 */
public class ZiaColumnDataHolderImpl implements ZiaColumnDataHolder {

    private final String headerName;
    private final int columnIndex;
    private final List<ZiaRange> columnRange;
    private final List<ZiaRange> columnContentRange = new ArrayList<>();
    private final List<Integer> rowIndices;
    private final Map<Integer, ZiaContentVO> contentVOs = new HashMap<>();
    private final ZiaConversionEssentials conversionEssentials;
    private ZiaConstants.ColumnType columnType = ZiaConstants.ColumnType.UNDEFINED;

    ZiaColumnDataHolderImpl(int columnIndex, List<ZiaRange> columnRange, List<List<ZiaContentVO>> cells) {
        // Only the first range's top row is used as the header, even when the column has several
        // ranges; a blank header cell gives an empty name.
        ZiaContentVO headerCell = ZiaTableDataHolderImpl.getCell(cells, columnRange.get(0).getStartRowIndex(), columnIndex);
        this.headerName = Objects.isNull(headerCell) ? "" : headerCell.getDisplayValue();
        this.columnIndex = columnIndex;
        this.columnRange = columnRange;
        // A TreeSet keeps row indices sorted and counts a row once even where ranges overlap:
        // ranges over rows 0 to 4 and 6 to 9 give content rows 1 to 4 and 7 to 9.
        TreeSet<Integer> rows = new TreeSet<>();
        for (ZiaRange range : columnRange) {
            columnContentRange.add(new ZiaRange(range.getStartRowIndex() + 1, columnIndex, range.getEndRowIndex(), columnIndex));
            for (int rowIndex = range.getStartRowIndex() + 1; rowIndex <= range.getEndRowIndex(); rowIndex++) {
                rows.add(rowIndex);
                ZiaContentVO contentVO = ZiaTableDataHolderImpl.getCell(cells, rowIndex, columnIndex);
                if (Objects.nonNull(contentVO)) {
                    contentVOs.put(rowIndex, contentVO);
                }
            }
        }
        this.rowIndices = new ArrayList<>(rows);
        // The type is worked out only after contentVOs is filled, since getIdentifiedDataType
        // reads it.
        this.conversionEssentials = new ZiaConversionEssentials(getIdentifiedDataType());
        Set<ZiaConstants.ConversionColumnType> dataTypes = new HashSet<>();
        contentVOs.values().forEach(contentVO -> dataTypes.add(ConversionUtils.findDataType(contentVO)));
        // A column whose non-blank cells map to two or more ConversionColumnType values through
        // findDataType is marked mixed; an all-blank column is not.
        conversionEssentials.setMixType(dataTypes.size() > 1);
    }

    private String getIdentifiedDataType() {
        // The dominant cell type is folded into a coarser label, so FLOAT, CURRENCY, FRACTION and
        // SCIENTIFIC all give NUMBER; an all-blank column reaches the default as UNDEFINED.
        switch (ZiaTableDataHolderImpl.getMostFrequentType(contentVOs.values())) {
            case FLOAT:
            case CURRENCY:
            case FRACTION:
            case SCIENTIFIC:
                return "NUMBER";
            case PERCENTAGE:
                return "PERCENTAGE";
            case DATE:
            case DATETIME:
                return "DATE";
            case TIME:
                return "TIME";
            case STRING:
            case BOOLEAN:
                return "SINGLE_LINE";
            default:
                return "UNDEFINED";
        }
    }

    @Override
    public String getHeaderName() {
        return headerName;
    }

    @Override
    public int getColumnIndex() {
        return columnIndex;
    }

    @Override
    public List<ZiaRange> getColumnRange() {
        return columnRange;
    }

    @Override
    public List<ZiaRange> getColumnContentRange() {
        return columnContentRange;
    }

    @Override
    public boolean isMultiRange() {
        return columnRange.size() > 1;
    }

    @Override
    public List<Integer> getRowIndices() {
        return rowIndices;
    }

    @Override
    public ZiaContentVO getContentVO(int rowIndex) {
        return contentVOs.get(rowIndex);
    }

    @Override
    public Set<Integer> getMissingIndices() {
        // Keeps rowIndices order: content rows 1 to 4 with values only in rows 1, 2 and 4 give
        // {3}.
        Set<Integer> missingIndices = new LinkedHashSet<>(rowIndices);
        missingIndices.removeAll(contentVOs.keySet());
        return missingIndices;
    }

    /**
     * With mergeNumbers, a key that parses as a number is written as that number's
     * Double.toString, so a number 10 and a text "10" fall together under "10.0".
     */
    @Override
    public LinkedHashMap<String, Set<Integer>> getUniqueValueIndicesMap(boolean mergeNumbers) {
        // Keys use the stored content, not the display value, and come in order of first
        // appearance by row; with mergeNumbers, "10" and "10.00" both become "10.0" and share one
        // entry.
        LinkedHashMap<String, Set<Integer>> uniqueValueIndices = new LinkedHashMap<>();
        for (int rowIndex : rowIndices) {
            ZiaContentVO contentVO = contentVOs.get(rowIndex);
            if (Objects.isNull(contentVO)) {
                continue;
            }
            String key = contentVO.getContent();
            if (mergeNumbers) {
                try {
                    key = Double.toString(Double.parseDouble(key));
                } catch (NumberFormatException e) {
                    // not a number: the key stays as it is
                }
            }
            uniqueValueIndices.computeIfAbsent(key, value -> new LinkedHashSet<>()).add(rowIndex);
        }
        return uniqueValueIndices;
    }

    @Override
    public int getUniqueValuesCount(boolean mergeNumbers) {
        return getUniqueValueIndicesMap(mergeNumbers).size();
    }

    @Override
    public int getMiscellaneousCellCount() {
        // Counts only stored non-blank cells typed UNDEFINED; blank rows are not counted.
        return (int) contentVOs.values().stream().filter(contentVO -> contentVO.getCellType() == ZiaContentVO.Type.UNDEFINED).count();
    }

    @Override
    public ZiaConversionEssentials getConversionEssentials() {
        return conversionEssentials;
    }

    @Override
    public ZiaConstants.ColumnType getColumnType() {
        return columnType;
    }

    @Override
    public void setColumnType(ZiaConstants.ColumnType columnType) {
        this.columnType = columnType;
    }

    @Override
    public ZiaColumnIterator getColumnIterator() {
        // Steps over every content row, so next returns null for a blank row instead of skipping
        // it.
        Iterator<Integer> rows = rowIndices.iterator();
        return new ZiaColumnIterator() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public ZiaContentVO next() {
                return contentVOs.get(rows.next());
            }
        };
    }
}
