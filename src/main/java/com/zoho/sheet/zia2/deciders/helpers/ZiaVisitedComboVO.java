/*
 * Immutable record of one categorical pairing: unique value count, correlation and parent flag.
 * Its natural order puts non-parent records first, then smaller unique counts, then higher
 * correlation.
 */
package com.zoho.sheet.zia2.deciders.helpers;

public class ZiaVisitedComboVO implements Comparable<ZiaVisitedComboVO>{

    private final int uniqueValue;
    private final double corr;
    private final boolean parent;

    public ZiaVisitedComboVO(int uniqueValue, double corr, boolean parent) {
        this.uniqueValue = uniqueValue;
        this.corr = corr;
        this.parent = parent;
    }

    public int getUniqueValue() {
        return uniqueValue;
    }

    public double getCorr() {
        return corr;
    }

    public boolean isParent() {
        return parent;
    }

    @Override
    public int compareTo(ZiaVisitedComboVO o) {
        // Boolean.compare ranks false before true; with equal flags, unique counts 3 and 5 order 3
        // first, and equal counts order correlation 0.8 before 0.5.
        int compare = Boolean.compare(this.parent, o.isParent());
        return compare == 0 ? compareUniqueValThenCorr(o) : compare;
    }

    private int compareUniqueValThenCorr(ZiaVisitedComboVO o) {
        return this.uniqueValue == o.uniqueValue ? Double.compare(o.corr, this.corr) : Integer.compare(this.uniqueValue, o.uniqueValue);
    }
}
