package com.zoho.sheet.zia2.interfaces;

import com.zoho.sheet.zia2.utils.ZiaContentVO;

import java.util.Iterator;

/**
 * Walks a column's content cells in row order.
 */
public interface ZiaColumnIterator extends Iterator<ZiaContentVO> {
}
