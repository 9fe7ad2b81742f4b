/*
 * Iteration walks the columns. In ZiaTableDataHolderImpl they come in sheet column order, lookups
 * by header or index return null when nothing matches, and getRowSize counts distinct content
 * rows.
 */
package com.zoho.sheet.zia2.interfaces;

import com.zoho.sheet.zia2.utils.ZiaRange;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The cells of one table, column by column.
 */
public interface ZiaTableDataHolder extends Iterable<ZiaColumnDataHolder> {

    List<ZiaColumnDataHolder> getAllColumnDataHolders();

    File getAsCsvFile() throws IOException;

    int getRowSize();

    int getColSize();

    ZiaColumnDataHolder getColumnDataHolderByHeader(String header);

    ZiaColumnDataHolder getColumnDataHolderByIndex(int colIndex);

    String getHeaderNameOfColumn(int colIndex);

    double getMiscellaneousValueRatio(int colIndex);

    List<ZiaRange> getTableContentRange();
}
