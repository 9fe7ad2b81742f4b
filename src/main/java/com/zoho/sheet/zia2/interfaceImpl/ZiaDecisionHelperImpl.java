/*
 * Decides checkbox and dropdown overlap by testing a column's content ranges, which leave out the
 * header row, against the ranges given at construction. Both checks share isOverlapped and differ
 * only in which list they pass.
 */
package com.zoho.sheet.zia2.interfaceImpl;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaDecisionHelper;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.List;

/**
 * Answers from the ranges where the sheet already has checkboxes and dropdown cells.
 */
public class ZiaDecisionHelperImpl implements ZiaDecisionHelper {

    private final List<ZiaRange> checkBoxRanges;
    private final List<ZiaRange> dropdownRanges;

    public ZiaDecisionHelperImpl(List<ZiaRange> checkBoxRanges, List<ZiaRange> dropdownRanges) {
        this.checkBoxRanges = checkBoxRanges;
        this.dropdownRanges = dropdownRanges;
    }

    private static boolean isOverlapped(ZiaColumnDataHolder column, List<ZiaRange> ranges) {
        // Returns true at the first content range for which isInRange holds against any given
        // range; an empty list of ranges always gives false.
        for (ZiaRange contentRange : column.getColumnContentRange()) {
            for (ZiaRange range : ranges) {
                if (contentRange.isInRange(range)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isCheckBoxOverlapped(ZiaColumnDataHolder column) {
        return isOverlapped(column, checkBoxRanges);
    }

    @Override
    public boolean isDropdownOverlapped(ZiaColumnDataHolder column) {
        return isOverlapped(column, dropdownRanges);
    }
}
