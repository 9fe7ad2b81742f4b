/*
 * ZiaDecisionHelperImpl answers both by comparing a column's content ranges with stored ranges.
 */
package com.zoho.sheet.zia2.interfaces;

/**
 * Tells whether the sheet already has checkboxes or dropdowns over a column.
 */
public interface ZiaDecisionHelper {

    boolean isCheckBoxOverlapped(ZiaColumnDataHolder column);

    boolean isDropdownOverlapped(ZiaColumnDataHolder column);
}
