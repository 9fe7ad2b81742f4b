/*
 * Holds one pair of columns, by index and by name, with the correlation value measured between
 * them. Equality and hashing use only the two indexes and ignore their order, so a pair and its
 * swap count as the same combination in sets and maps. The names are used to look up skewness and
 * to print the pair.
 */
package com.zoho.sheet.zia2.utils.ziabeans.conveyor;

import java.util.Map;
import java.util.Objects;

public class ZiaCombinationVO {

    /**
     * Column indexes; only these two fields take part in equals and hashCode.
     */
    private final int col1, col2;
    private final String col1Name, col2Name;
    private final double correlationValue;

    public ZiaCombinationVO(int col1, int col2, String col1Name, String col2Name, double correlationValue) {
        this.col1 = col1;
        this.col2 = col2;
        this.col1Name = col1Name;
        this.col2Name = col2Name;
        this.correlationValue = correlationValue;
    }

    public int getCol1() {
        return col1;
    }

    public int getCol2() {
        return col2;
    }

    public double getCorrelationValue() {
        return correlationValue;
    }

    /**
     * Lets pairs be ranked by strength whatever the sign, e.g. -0.8 gives 0.8.
     */
    public double getAbsCorrelationValue() {
        return Math.abs(correlationValue);
    }

    public String getCol1Name() {
        return col1Name;
    }

    public String getCol2Name() {
        return col2Name;
    }

    /**
     * returns column with the highest skewness
     */
    public int getHighlySkewedColumn(Map<String, Double> skewnessQuotient) {
        // If either name is missing from the map, col1 is returned. Ties also go to col1, e.g.
        // skews 2.0 and 2.0 give col1, while 2.0 and 3.5 give col2.
        Double col1Skew = skewnessQuotient.get(col1Name);
        Double col2Skew = skewnessQuotient.get(col2Name);
        if (col1Skew == null || col2Skew == null) {
            return col1;
        } else {
            // return 0 if equal or -1 if <col1Skew< col2Skew> ,1 if >
            return Double.compare(col1Skew, col2Skew) >= 0 ? col1 : col2;
        }
    }

    /**
     * check whether two ZiaCombinationVO have the same indexes, also interchangeable
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ZiaCombinationVO that = (ZiaCombinationVO) o;
        // Accepts the swapped order, so (3,7) equals (7,3); names and correlation value are not
        // compared.
        return ((col1 == that.col1 && col2 == that.col2) || (col1 == that.col2 && col2 == that.col1));
    }

    /**
     * returns hashCode based on two column value, in either order like equals
     */
    @Override
    public int hashCode() {
        return Objects.hash(Math.min(col1, col2), Math.max(col1, col2));
    }

    @Override
    public String toString() {
        // Prints names only, e.g. "Sales:Region".
        return col1Name + ":" + col2Name;
    }

}
