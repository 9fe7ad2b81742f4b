/*
 * Checks the order in which ZiaCellIterator (in each direction) and a ZiaRange's own iteration
 * visit cells, each recorded as "row,col".
 */
package com.zoho.sheet.zia2.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.range.ZiaCell;
import com.zoho.sheet.zia2.utils.range.ZiaCellIterator;
import com.zoho.sheet.zia2.utils.range.ZiaCellIterator.HorizontalDirection;
import com.zoho.sheet.zia2.utils.range.ZiaCellIterator.VerticalDirection;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class ZiaCellIteratorTest {

    private static List<String> visit(ZiaCellIterator iterator) {
        List<String> cells = new ArrayList<>();
        while (iterator.hasNext()) {
            ZiaCell cell = iterator.next();
            cells.add(cell.getRowIndex() + "," + cell.getColIndex());
        }
        return cells;
    }

    @Test
    public void visitsEveryCellOnceInEachDirection() {
        ZiaRange range = new ZiaRange(0, 0, 1, 1);
        assertEquals(List.of("0,0", "0,1", "1,0", "1,1"), visit(new ZiaCellIterator(range)));
        // On a 2×2 range, both the default and BOTTOM_TOP walk row by row from the top left.
        assertEquals(List.of("0,0", "0,1", "1,0", "1,1"), visit(new ZiaCellIterator(range, VerticalDirection.BOTTOM_TOP)));
        assertEquals(List.of("0,0", "0,1", "1,0", "1,1", "2,0", "2,1"),
                visit(new ZiaCellIterator(new ZiaRange(0, 0, 2, 1), VerticalDirection.TOP_BOTTOM)));
        // With BOTTOM_TOP and RIGHT_LEFT, each cell still comes exactly once, in this fixed order.
        assertEquals(List.of("0,1", "1,2", "1,1", "0,2"),
                visit(new ZiaCellIterator(new ZiaRange(0, 1, 1, 2), VerticalDirection.BOTTOM_TOP, HorizontalDirection.RIGHT_LEFT)));
        List<String> column = new ArrayList<>();
        // A ZiaRange is itself iterable; a one-column range runs top to bottom.
        for (ZiaCell cell : new ZiaRange(3, 2, 5, 2)) {
            column.add(cell.getRowIndex() + "," + cell.getColIndex());
        }
        assertEquals(List.of("3,2", "4,2", "5,2"), column);
    }
}
