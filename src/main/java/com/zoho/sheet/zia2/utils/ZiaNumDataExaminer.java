/*
 * Computes descriptive statistics for a list of doubles once, at construction, and exposes them
 * through getters. init makes a single pass for the sum, maximum and minimum. The mean is then
 * derived from the sum, the squared-deviation total from the mean, and the standard deviation from
 * that total, so this order must be kept. The sample flag chooses an n - 1 or n divisor.
 */
package com.zoho.sheet.zia2.utils;

import java.util.List;

public class ZiaNumDataExaminer {

    private final List<Double> dataList;
    private double sum;
    private final double mean;
    private final double variance;
    private final double standardDeviation;
    private final boolean sample;
    private double maxVal, minVal;

    /**
     * To find out the populations Standard-Deviation
     *
     * @param dataList numerical data array
     */
    public ZiaNumDataExaminer(List<Double> dataList) {
        this.dataList = dataList;
        this.sample = false;

        // Must run before findMean, which reads sum; the final fields after it are assigned in
        // dependency order.
        init();

        mean = findMean();
        variance = findVariance();
        standardDeviation = findStandardDeviation();
    }

    /**
     * To find out the standard deviation for samples if true.
     *
     * @param dataList numerical data array
     * @param sample   if this data array contains sample or not
     */
    public ZiaNumDataExaminer(List<Double> dataList, boolean sample) {
        this.dataList = dataList;
        this.sample = sample;

        init();
        mean = findMean();
        variance = findVariance();
        standardDeviation = findStandardDeviation();
    }

    private void init() {
        // Max and min are seeded from the first element, so an empty list throws
        // IndexOutOfBoundsException here, and a null element fails on unboxing.
        double result = 0, max = dataList.get(0), min = dataList.get(0);

        for (double value : dataList) {
            if (value > max) {
                max = value;
            }
            if (value < min) {
                min = value;
            }
            result += value;
        }

        maxVal = max;
        minVal = min;
        sum = result;
    }

    private double findMean() {
        return sum / dataList.size();
    }

    // Sum of squared deviations from the mean; divided by n (or n - 1) in findStandardDeviation
    private double findVariance() {
        return dataList.stream().mapToDouble(i -> {
            double diff = i - mean;
            return diff * diff;
        }).sum();
    }

    private double findStandardDeviation() {
        int size = dataList.size();
        // For 2, 4, 6: the mean is 4 and the total is 8, so population gives sqrt(8 / 3) ≈ 1.633
        // and sample gives sqrt(8 / 2) = 2. A single value with sample true gives 0 / 0, which is
        // NaN.
        double res = variance / (sample ? size - 1 : size);
        return Math.sqrt(res);
    }

    public List<Double> getDataList() {
        return dataList;
    }

    public double getSum() {
        return sum;
    }

    public double getMean() {
        return mean;
    }

    public double getVariance() {
        return variance;
    }

    public double getStandardDeviation() {
        return standardDeviation;
    }

    public boolean isSample() {
        return sample;
    }

    public double getMaxVal() {
        return maxVal;
    }

    public double getMinVal() {
        return minVal;
    }

    public double getZScore(double val) {
        // With the sample figures above, 6 scores (6 - 4) / 2 = 1. If every value is equal, the
        // deviation is 0 and the result is infinite or NaN.
        return (val - mean) / standardDeviation;
    }

    @Override
    public String toString() {
        return "ZiaNumericalDataSurvey{" +
                "dataListSize=" + dataList.size() +
                ", sum=" + sum +
                ", mean=" + mean +
                ", variance=" + variance +
                ", standardDeviation=" + standardDeviation +
                ", sample=" + sample +
                ", maxVal=" + maxVal +
                ", minVal=" + minVal +
                '}';
    }

}
