/*
 * Checks how ZiaTableDataHolderImpl gathers each column's cells over several ranges and how it
 * types and groups their values. Also checks how ZiaTablePropertiesImpl compares two tables' data
 * types, and how ZiaDecisionHelperImpl finds checkbox and dropdown ranges over a column. Ranges
 * take start row, start column, end row and end column, zero-based, and print in A1 form.
 */
package com.zoho.sheet.zia2.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.sheet.zia2.ZiaTestTables;
import com.zoho.sheet.zia2.interfaceImpl.ZiaDecisionHelperImpl;
import com.zoho.sheet.zia2.interfaceImpl.ZiaTableDataHolderImpl;
import com.zoho.sheet.zia2.interfaceImpl.ZiaTablePropertiesImpl;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class TableDataTest {

    @Test
    public void columnsGatherTheirCellsOverEveryRange() {
        // Rows 0 to 2 and 4 to 6 form two ranges, each opening with its own header. Row 3 is
        // blank; Qty is text in row 2 and empty in row 5.
        List<List<ZiaContentVO>> cells = ZiaTestTables.cells(List.of("Name,Qty", "a,10", "b,x", "", "Name,Qty", "c,", "a,7"));
        // Row 6's Name cell becomes UNDEFINED. It is the one miscellaneous cell counted below, 1
        // of 4 rows, giving 0.25.
        cells.get(6).get(0).setCellType(ZiaContentVO.Type.UNDEFINED);
        ZiaTableDataHolderImpl table = new ZiaTableDataHolderImpl(List.of(new ZiaRange(0, 0, 2, 1), new ZiaRange(4, 0, 6, 1)), cells);

        // Each range's header row is left out, leaving two data rows from each range.
        assertEquals(4, table.getRowSize());
        assertEquals(2, table.getColSize());
        assertEquals("[A2:B3, A6:B7]", table.getTableContentRange().toString());
        ZiaColumnDataHolder qty = table.getColumnDataHolderByHeader("Qty");
        assertEquals(qty, table.getColumnDataHolderByIndex(1));
        // Header lookup is case-sensitive, and an index past the last column gives null.
        assertNull(table.getColumnDataHolderByHeader("qty"));
        assertNull(table.getColumnDataHolderByIndex(2));
        assertTrue(qty.isMultiRange());
        assertEquals("[B1:B3, B5:B7]", qty.getColumnRange().toString());
        assertEquals("[B2:B3, B6:B7]", qty.getColumnContentRange().toString());
        assertEquals(List.of(1, 2, 5, 6), qty.getRowIndices());
        assertEquals(Set.of(5), qty.getMissingIndices());
        assertEquals("NUMBER", qty.getConversionEssentials().getIdentifiedDataType());
        assertTrue(qty.getConversionEssentials().isMixType());
        // Unique values keep row order and leave out the missing cell from row 5.
        assertEquals("[10.0, x, 7.0]", qty.getUniqueValueIndicesMap(true).keySet().toString());

        ZiaColumnDataHolder name = table.getColumnDataHolderByIndex(0);
        assertEquals("SINGLE_LINE", name.getConversionEssentials().getIdentifiedDataType());
        assertFalse(name.getConversionEssentials().isMixType());
        assertEquals(1, name.getMiscellaneousCellCount());
        assertEquals(0.25, table.getMiscellaneousValueRatio(0));
        List<ZiaContentVO> iterated = new ArrayList<>();
        name.getColumnIterator().forEachRemaining(iterated::add);
        // The iterator still yields the UNDEFINED cell, so all four data rows come back, with c
        // from row 5 third.
        assertEquals(4, iterated.size());
        assertEquals("c", iterated.get(2).getDisplayValue());
    }

    @Test
    public void numbersAndTextFallTogetherOnlyWhenAsked() {
        List<List<ZiaContentVO>> cells = ZiaTestTables.cells(List.of("Code", "10", "10", "7"));
        // Row 2 holds the text 10 rather than the number, so only grouping with true merges it
        // with row 1.
        cells.get(2).set(0, new ZiaContentVO(ZiaContentVO.Type.STRING, "10", "10"));
        ZiaColumnDataHolder code = new ZiaTableDataHolderImpl(List.of(new ZiaRange(0, 0, 3, 0)), cells).getColumnDataHolderByIndex(0);
        assertEquals("{10.0=[1, 2], 7.0=[3]}", code.getUniqueValueIndicesMap(true).toString());
        assertEquals("{10.0=[1], 10=[2], 7.0=[3]}", code.getUniqueValueIndicesMap(false).toString());
        assertEquals(3, code.getUniqueValuesCount(false));
    }

    @Test
    public void tablesCompareTheirTypesPlaceByPlace() {
        List<List<ZiaContentVO>> cells = ZiaTestTables.cells(List.of("Id,Name,Score,,Id,Score", "1,a,10,,1,10", "2,b,20,,2,20"));
        ZiaTablePropertiesImpl wide = new ZiaTablePropertiesImpl(new ZiaRange(0, 0, 2, 2), cells);
        ZiaTablePropertiesImpl narrow = new ZiaTablePropertiesImpl(new ZiaRange(0, 4, 2, 5), cells);
        assertEquals("[STRING, FLOAT, FLOAT]", wide.getRowDataTypeList().toString());
        assertEquals("[FLOAT, STRING, FLOAT]", wide.getColDataTypeList().toString());
        assertEquals(1.0, wide.getRowDataTypeSimilarityIndex(narrow));
        // Place by place, wide's [FLOAT, STRING, FLOAT] meets narrow's two numeric columns. They
        // match only at the first of three places, giving 1/3.
        assertEquals(1.0 / 3, wide.getColDataTypeSimilarityIndex(narrow));
        assertTrue(wide.hasSameStartRow(narrow) && wide.hasSameRowSize(narrow));
        assertFalse(wide.hasSameStartCol(narrow) || wide.hasSameColSize(narrow));
    }

    @Test
    public void existingCheckboxesAndDropdownsOverlapByCell() {
        List<List<ZiaContentVO>> cells = ZiaTestTables.cells(List.of("Done,Kind", "TRUE,a", "FALSE,b"));
        ZiaTableDataHolderImpl table = new ZiaTableDataHolderImpl(List.of(new ZiaRange(0, 0, 2, 1)), cells);
        // Done's cells A1:A3 share A3 with the checkbox range A3:A10. The dropdown covers only B1,
        // Kind's header cell, and is expected not to count.
        ZiaDecisionHelperImpl helper = new ZiaDecisionHelperImpl(List.of(new ZiaRange(2, 0, 9, 0)), List.of(new ZiaRange(0, 1, 0, 1)));
        assertTrue(helper.isCheckBoxOverlapped(table.getColumnDataHolderByIndex(0)));
        assertFalse(helper.isCheckBoxOverlapped(table.getColumnDataHolderByIndex(1)));
        assertFalse(helper.isDropdownOverlapped(table.getColumnDataHolderByIndex(1)));
    }
}
