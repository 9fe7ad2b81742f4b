/*
 * Walks every cell of a ZiaRange one at a time, with the column stepping left-to-right or
 * right-to-left and the row stepping top-to-bottom or bottom-to-top. next() returns the current
 * position, then moves the column and, when that move wraps to the opposite edge, moves the row;
 * both wrap within the range bounds. The first cell returned is remembered, and hasNext() turns
 * false once the position cycles back to it. The cursor is never reset, so each instance gives a
 * single pass.
 */
package com.zoho.sheet.zia2.utils.range;

import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.Iterator;
import java.util.Objects;

public class ZiaCellIterator implements Iterator<ZiaCell> {
    private final ZiaRange zRange;
    private int currRowIndex;
    private int currColIndex;
    /**
     * Stays null until the first next() call, then marks the cell whose return ends the cycle.
     */
    private ZiaCell startCell = null;
    private VerticalDirection verticalDirection = VerticalDirection.TOP_BOTTOM;
    private HorizontalDirection horizontalDirection = HorizontalDirection.LEFT_RIGHT;
    public enum HorizontalDirection {LEFT_RIGHT, RIGHT_LEFT}
    public enum VerticalDirection{TOP_BOTTOM, BOTTOM_TOP}

    /**
     * The cursor always starts at the start row and start column, whatever directions are set, so
     * other directions visit the same cells in a rotated order.
     */
    public ZiaCellIterator(ZiaRange ziaRange) {
        this.zRange = ziaRange;
        this.currRowIndex = ziaRange.getStartRowIndex();
        this.currColIndex = ziaRange.getStartColIndex();
    }

    public ZiaCellIterator(ZiaRange ziaRange, VerticalDirection verticalDirection){
        this(ziaRange);
        this.verticalDirection = verticalDirection;
    }

    public ZiaCellIterator(ZiaRange ziaRange, VerticalDirection verticalDirection, HorizontalDirection horizontalDirection){
        this(ziaRange,verticalDirection);
        this.horizontalDirection = horizontalDirection;
    }

    // Iteration ends once the indices wrap around back to the first returned cell
    @Override
    public boolean hasNext() {
        ZiaCell currentCell = new ZiaCell(currRowIndex, currColIndex);
        // Before the first next() startCell is null, so a fresh iterator reports at least one
        // cell.
        return Objects.isNull(startCell) || !currentCell.equals(startCell);
    }

    @Override
    public ZiaCell next() {
        ZiaCell ziaCell = new ZiaCell(currRowIndex, currColIndex);
        if(Objects.isNull(startCell)) {
            startCell = ziaCell;
        }
        // The column advances on every call, and the row moves on when the column wraps to the
        // other edge, so every cell is visited once.
        int prevColIndex = currColIndex;
        iterateHorizontalDirection();
        // A wrap shows up as the column failing to move forward. For columns 2..4 going left to
        // right, column 4 becomes 5, resets to 2, and 2 <= 4 advances the row. In a one-column
        // range the column stays equal, so the row advances on every call.
        if(horizontalDirection == HorizontalDirection.LEFT_RIGHT ? currColIndex <= prevColIndex : currColIndex >= prevColIndex) {
            iterateVerticalDirection();
        }
        return ziaCell;
    }

    /**
     * With RIGHT_LEFT from the start column, the first step drops below the start and wraps to the
     * end column. In a 2x2 range at rows 0..1 and columns 0..1, this gives (0,0), (1,1), (1,0),
     * (0,1) and then stops.
     */
    private void iterateHorizontalDirection() {
        switch (horizontalDirection){
            case LEFT_RIGHT:
                currColIndex++;
                if(currColIndex > zRange.getEndColIndex()) {
                    this.currColIndex = zRange.getStartColIndex();
                }
                break;
            case RIGHT_LEFT:
                currColIndex--;
                if(currColIndex < zRange.getStartColIndex()) {
                    this.currColIndex = zRange.getEndColIndex();
                }
                break;
            default:break;
        }
    }

    /**
     * When the row wraps past its last edge, the cursor eventually lands back on startCell, which
     * is what makes hasNext() return false.
     */
    private void iterateVerticalDirection() {
        switch (verticalDirection){
            case TOP_BOTTOM:
                currRowIndex++;
                if(currRowIndex > zRange.getEndRowIndex()) {
                    this.currRowIndex = zRange.getStartRowIndex();
                }
                break;
            case BOTTOM_TOP:
                currRowIndex--;
                if(currRowIndex < zRange.getStartRowIndex()) {
                    this.currRowIndex = zRange.getEndRowIndex();
                }
                break;
            default:break;
        }
    }
}
