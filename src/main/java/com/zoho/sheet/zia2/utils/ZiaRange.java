/*
 * Immutable rectangle of cells given by inclusive start and end row and column indices. Text
 * labels are not built here but handed to a RangeStringConverter, which is a
 * SimpleRangeStringConverter unless one is passed in. Equality and hashing use only the four
 * indices, so ranges with different converters still compare equal. Iteration over the cells is
 * handed to ZiaCellIterator.
 */
package com.zoho.sheet.zia2.utils;

import com.zoho.sheet.zia2.utils.range.RangeStringConverter;
import com.zoho.sheet.zia2.utils.range.SimpleRangeStringConverter;
import com.zoho.sheet.zia2.utils.range.ZiaCell;
import com.zoho.sheet.zia2.utils.range.ZiaCellIterator;

import java.util.Iterator;
import java.util.Objects;

public class ZiaRange implements Iterable<ZiaCell>{
	private final int startRowIndex;
	private final int startColIndex;
	private final int endRowIndex;
	private final int endColIndex;
	private final RangeStringConverter rangeStringConverter;
	
	public ZiaRange(int startRowIndex, int startColIndex, int endRowIndex, int endColIndex, final RangeStringConverter rangeStringConverter) {
		this.startRowIndex = startRowIndex;
		this.startColIndex = startColIndex;
		this.endRowIndex = endRowIndex;
		this.endColIndex = endColIndex;
		this.rangeStringConverter = rangeStringConverter;
	}

	/**
	 * Same as the five-argument form, except that each instance gets its own new
	 * SimpleRangeStringConverter.
	 */
	public ZiaRange(int startRowIndex, int startColIndex, int endRowIndex, int endColIndex) {
		this.startRowIndex = startRowIndex;
		this.startColIndex = startColIndex;
		this.endRowIndex = endRowIndex;
		this.endColIndex = endColIndex;
		this.rangeStringConverter= new SimpleRangeStringConverter();
	}

	public String getRangeLabel() {
		return rangeStringConverter.getRangeString(this);
	}
	
	public String getFullRangeLabel() {
		return rangeStringConverter.getFullRangeString(this);
	}
	
	public String getTopLeft(){
		return rangeStringConverter.getTopLeft(this);
	}
	
	public String getBottomRight(){
		return rangeStringConverter.getBottomRight(this);
	}
	
	public int getStartRowIndex() {
		return startRowIndex;
	}

	public int getStartColIndex() {
		return startColIndex;
	}

	public int getEndRowIndex() {
		return endRowIndex;
	}

	public int getEndColIndex() {
		return endColIndex;
	}

	/**
	 * Indices are inclusive, so rows 3 to 5 give 3, and equal start and end give 1.
	 */
	public int getRowSize(){
		return (endRowIndex - startRowIndex) + 1;
	}
	
	public int getColSize(){
		return (endColIndex - startColIndex) + 1;
	}
	
	/**
	 * Cell count is rows times columns, so a range of 3 rows by 4 columns gives 12.
	 */
	public int getSize(){
		return (getRowSize()) * (getColSize());
	}
	
	/**
	 * True when the two rectangles share at least one cell, not only when the argument lies inside
	 * this one. For example, (0,0)-(1,1) and (1,1)-(2,2) overlap at (1,1), so either order returns
	 * true.
	 */
	public boolean isInRange(ZiaRange ziaRange){
		return (startRowIndex <= ziaRange.endRowIndex
				 && endRowIndex >= ziaRange.startRowIndex
				 && startColIndex <= ziaRange.endColIndex
				 && endColIndex >= ziaRange.startColIndex);
	}
	
	@Override
	public String toString(){
		return getRangeLabel();		
	}
	
	public boolean isCell() {
		return startRowIndex == endRowIndex && startColIndex == endColIndex;
	}
	
	@Override
	public Iterator<ZiaCell> iterator() {
		return new ZiaCellIterator(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ZiaRange ziaRange = (ZiaRange) o;
		return startRowIndex == ziaRange.startRowIndex && startColIndex == ziaRange.startColIndex && endRowIndex == ziaRange.endRowIndex && endColIndex == ziaRange.endColIndex;
	}

	@Override
	public int hashCode() {
		return Objects.hash(startRowIndex, startColIndex, endRowIndex, endColIndex);
	}

}
