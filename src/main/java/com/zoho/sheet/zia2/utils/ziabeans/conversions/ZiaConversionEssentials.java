/*
 * Mutable record of what was found about data being converted: the target column type, a fill
 * value, indices of improper entries, positive and negative cluster ratios, mix and binary flags,
 * and a float precision. All of these are set after construction through setters. The type string
 * passed to the constructor is the only field that cannot be changed.
 */
package com.zoho.sheet.zia2.utils.ziabeans.conversions;

import com.zoho.sheet.zia2.utils.ZiaConstants;

import java.util.LinkedHashSet;
import java.util.Set;

public class ZiaConversionEssentials {
    private ZiaConstants.ConversionColumnType conversionDataType;
    private double fillByAverage;
    private Set<Integer> improperDataIndices;
    private double positiveClusterRatio;
    private double negativeClusterRatio;
    private boolean mixType;
    private boolean binaryCol;
    private int floatPrecision;
    private final String identifiedDataType;

    /**
     * Starts with no conversion type (null), every number at zero and both flags false, so readers
     * must expect getConversionDataType to return null until a value is set.
     */
    public ZiaConversionEssentials(String identifiedDataType) {
        this.conversionDataType = null;
        this.fillByAverage = 0;
        // A LinkedHashSet ignores repeated indices and keeps the order of first insertion; adding
        // 5, 2 and 5 iterates as 5, 2.
        this.improperDataIndices = new LinkedHashSet<>();
        this.positiveClusterRatio = 0;
        this.negativeClusterRatio = 0;
        this.mixType = false;
        this.binaryCol = false;
        this.floatPrecision = 0;
        this.identifiedDataType = identifiedDataType;
    }

    public ZiaConstants.ConversionColumnType getConversionDataType() {
        return conversionDataType;
    }

    public void setConversionDataType(ZiaConstants.ConversionColumnType conversionDataType) {
        this.conversionDataType = conversionDataType;
    }

    public double getFillByAverage() {
        return fillByAverage;
    }

    public void setFillByAverage(double fillByAverage) {
        this.fillByAverage = fillByAverage;
    }

    /**
     * Returns the stored set itself, so adding indices through it changes this record directly.
     * After setImproperDataIndices, order and duplicate handling follow whatever Set was passed
     * in.
     */
    public Set<Integer> getImproperDataIndices() {
        return improperDataIndices;
    }

    public void setImproperDataIndices(Set<Integer> improperDataIndices) {
        this.improperDataIndices = improperDataIndices;
    }

    public double getPositiveClusterRatio() {
        return positiveClusterRatio;
    }

    public void setPositiveClusterRatio(double positiveClusterRatio) {
        this.positiveClusterRatio = positiveClusterRatio;
    }

    public double getNegativeClusterRatio() {
        return negativeClusterRatio;
    }

    public void setNegativeClusterRatio(double negativeClusterRatio) {
        this.negativeClusterRatio = negativeClusterRatio;
    }

    public boolean isMixType() {
        return mixType;
    }

    public void setMixType(boolean mixType) {
        this.mixType = mixType;
    }

    public boolean isBinaryCol() {
        return binaryCol;
    }

    public void setBinaryCol(boolean binaryCol) {
        this.binaryCol = binaryCol;
    }

    /**
     * Zero until set. The value is only stored here and is not used by any of this class's own
     * methods.
     */
    public int getFloatPrecision() {
        return floatPrecision;
    }

    public void setFloatPrecision(int floatPrecision) {
        this.floatPrecision = floatPrecision;
    }

    public String getIdentifiedDataType() {
        return identifiedDataType;
    }
}
