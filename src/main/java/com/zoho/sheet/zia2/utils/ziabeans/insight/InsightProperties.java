/*
 * Bundles the settings of one insight run that depend on the data set: the size class worked out
 * from the row count, the nature passed in, the column count, and the InsightConstraints built
 * from the same row count. Two flags for whether categorical and number columns exist start true
 * and can be turned off. Weightage lookups are routed through the size class.
 */
package com.zoho.sheet.zia2.utils.ziabeans.insight;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaInsightWeightage;

public class InsightProperties {

    private final InsightConstraints constraints;


    private final ZiaConstants.DataSetSize dataSetSize;
    private final ZiaConstants.DataSetNature dataSetNature;

    private final int colSize;

    /**
     * Both flags start true and change only through their setters.
     */
    private boolean catColPresent = true;
    private boolean numColPresent = true;

    public InsightProperties(int rowSize, ZiaConstants.DataSetNature dataSetNature, int colSize) {
        // The size class must be set before the constraints are built on the next lines, since
        // they read it.
        this.dataSetSize = ZiaConstants.DataSetSize.getDataSetSizeBasedOnSize(rowSize);
        this.dataSetNature = dataSetNature;
        this.constraints = new InsightConstraints(rowSize, dataSetSize);

        this.colSize = colSize;

    }

    public InsightConstraints getConstraints() {
        return constraints;
    }

    public ZiaConstants.DataSetSize getDataSetSize() {
        return dataSetSize;
    }


    public ZiaConstants.DataSetNature getDataSetNature() {
        return dataSetNature;
    }



    public boolean isCatColPresent() {
        return catColPresent;
    }

    public void setCatColPresent(boolean catColPresent) {
        this.catColPresent = catColPresent;
    }

    public boolean isNumColPresent() {
        return numColPresent;
    }

    public void setNumColPresent(boolean numColPresent) {
        this.numColPresent = numColPresent;
    }

    public int getColSize() {
        return colSize;
    }

    /**
     * The same operation can weigh differently from one size class to another.
     */
    public int getWeightage(ZiaInsightWeightage.Operation operation) {
        return ZiaInsightWeightage.getWeightage(dataSetSize, operation);
    }
}
