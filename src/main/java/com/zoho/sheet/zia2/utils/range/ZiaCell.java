package com.zoho.sheet.zia2.utils.range;

import java.util.Objects;

/**
 * A cell position, 0-based. Two cells at the same position are equal.
 */
public class ZiaCell {
    private final int rowIndex;
    private final int colIndex;

    public ZiaCell(int rowIndex, int colIndex) {
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getColIndex() {
        return colIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ZiaCell ziaCell = (ZiaCell) o;
        return rowIndex == ziaCell.rowIndex && colIndex == ziaCell.colIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowIndex, colIndex);
    }
}
