/*
 * Turns a row count and a data set size class into the unique-value limits that insight selection
 * checks against. The constructor first picks the overall cap on unique values, 5 for VERY_SMALL
 * or SMALL and 50 otherwise, and then derives every other limit from that cap and the row count.
 * All results are fixed after construction and read through getters.
 */
package com.zoho.sheet.zia2.utils.ziabeans.insight;

import com.zoho.sheet.zia2.utils.ZiaConstants;

public class InsightConstraints {

    private int parentUniqueCountForAgg;
    private int childUniqueCountForAgg;

    private int maxUniqueValuesAllowed = 5;
    private int uniqueValueThresholdForCount;

    private int uniqueValuesRequiredForTop5;
    private int uniqueValuesRequiredForTop5Agg;

    public InsightConstraints(int rowSize, ZiaConstants.DataSetSize dataSetSize) {

        // Must run before setConstraintsBasedOnDataSetSize, which reads this cap.
        if (dataSetSize != ZiaConstants.DataSetSize.VERY_SMALL && dataSetSize != ZiaConstants.DataSetSize.SMALL) {
            maxUniqueValuesAllowed = 50;
        }

        setConstraintsBasedOnDataSetSize(dataSetSize, rowSize);
    }

    private void setConstraintsBasedOnDataSetSize(ZiaConstants.DataSetSize dataSetSize, int rowSize) {

        // Caps the floor at one less than the row count, so a small sheet never demands as many
        // unique values as it has rows.
        int min = Math.min(rowSize - 1, maxUniqueValuesAllowed);

        int uniqueValueLimit = 0, countUniqueValueLimit = 0;

        // A size value not listed here leaves both limits at 0, so only min and the cap decide the
        // results below.
        switch (dataSetSize) {
            case VERY_SMALL:
                uniqueValueLimit = rowSize / 4;
                countUniqueValueLimit = rowSize / 3;
                break;
            case SMALL:
                uniqueValueLimit = rowSize / 2;
                countUniqueValueLimit = rowSize / 3;
                break;
            case MEDIUM:
                uniqueValueLimit = rowSize / 20;
                countUniqueValueLimit = rowSize / 30;
                break;
            case LARGE:
                uniqueValueLimit = rowSize / 200;
                countUniqueValueLimit = rowSize / 300;
                break;

        }

        // Example, 1000 rows, MEDIUM: cap 50, min 50, limit 50, count limit 33, giving child 50,
        // parent 25, count threshold 50, top-5 aggregation 500, top-5 900.
        childUniqueCountForAgg = Math.max(uniqueValueLimit, min);
        // Integer division rounds down, e.g. a child count of 5 gives a parent count of 2.
        parentUniqueCountForAgg = childUniqueCountForAgg/2;

        uniqueValueThresholdForCount = Math.max(countUniqueValueLimit, maxUniqueValuesAllowed);
        // The casts truncate, e.g. 15 rows give 7 here and 13 below.
        uniqueValuesRequiredForTop5Agg = (int) (rowSize * .5);
        uniqueValuesRequiredForTop5 = (int) (rowSize * .9);

    }

    public int getParentUniqueCountForAgg() {
        return parentUniqueCountForAgg;
    }

    public int getChildUniqueCountForAgg() {
        return childUniqueCountForAgg;
    }


    public int getMinCategoriesRequired() {
        return 2;
    }

    public int getMaxUniqueValuesAllowed() {
        return maxUniqueValuesAllowed;
    }

    public int getUniqueValueThresholdForCount() {
        return uniqueValueThresholdForCount;
    }

    public int getUniqueValuesRequiredForTop5Conversion() {
        return uniqueValuesRequiredForTop5;
    }

    public int getUniqueValuesRequiredForTop5Agg() {
        return uniqueValuesRequiredForTop5Agg;
    }

    public int getChartMaxCategories() {
        return 15;
    }
}
