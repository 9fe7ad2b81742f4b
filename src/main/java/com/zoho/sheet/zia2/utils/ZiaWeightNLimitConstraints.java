/*
 * Fixed tables that set, for each insight operation, how many insights to produce and how to score
 * them, with one table for each dataset nature. getInsightLimit picks the table from the
 * properties' nature, sorts the column count into a DataSize bucket and reads that bucket's limit.
 * getInsightWeight takes the operation's base weight and subtracts its step once for each unit of
 * count. An operation missing from the chosen table yields a limit of 0 and a weight of 0.
 */
package com.zoho.sheet.zia2.utils;

import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ZiaWeightNLimitConstraints {

    /**
     * Every constant is a key in all three tables below. A new constant needs a row in each init
     * method, or its limit and weight fall back to 0.
     */
    public enum Operation {
        NUM_NUM,
        NUM_HIST,
        NUM_LINE,
        CAT_NUM_SUM_1D,
        CAT_NUM_AVG,
        CAT_NUM_SUM_2D,
        CAT_CAT_COUNT_DISTINCT,
        CAT_CAT_COUNT,
        CAT_NUM_TOP_CHART,
        AGG_TOP_CHART,
        DATE_NUM_SUM,
        DATE_NUM_AVG,
        DATE_NUM_TOP_CHART;
    }

    public enum DataSize{
        VERY_LOW, LOW, MEDIUM, HIGH, VERY_HIGH;

        /**
         * Upper bounds are inclusive: up to 10 gives VERY_LOW, 11 to 50 gives LOW, 51 to 100 gives
         * MEDIUM, 101 to 150 gives HIGH, and anything above gives VERY_HIGH. Zero and negative
         * counts give VERY_LOW.
         */
        public static DataSize getSize(int colSize){
            if(colSize <= 10){
                return VERY_LOW;
            }else if(colSize <= 50){
                return LOW;
            }else if(colSize <= 100){
                return MEDIUM;
            }else if(colSize <= 150){
                return HIGH;
            }else{
                return VERY_HIGH;
            }
        }
    }

    /**
     * Settings for one operation: a limit for each DataSize bucket, a base weight, and the step
     * subtracted from that weight for each unit of count.
     */
    public static class WeightNLimitHelper {

        private final int veryLow;
        private final int low;
        private final int medium;
        private final int high;
        private final int veryHigh;
        private final int weightage;
        private final int step;

        public WeightNLimitHelper(int veryLow, int low, int medium, int high, int verHigh, int weightage, int step) {
            this.veryLow = veryLow;
            this.low = low;
            this.medium = medium;
            this.high = high;
            this.veryHigh = verHigh;
            this.weightage = weightage;
            this.step = step;
        }

        public int getVeryLow() {
            return veryLow;
        }

        public int getLow() {
            return low;
        }

        public int getMedium() {
            return medium;
        }

        public int getHigh() {
            return high;
        }

        public int getVeryHigh() {
            return veryHigh;
        }

        public int getWeightage() {
            return weightage;
        }

        public int getStep() {
            return step;
        }

        /**
         * Any size other than the first four, including null, gets the veryHigh limit.
         */
        public int getLimit(DataSize size){
            int limit;
            if(size == DataSize.VERY_LOW){
                limit = getVeryLow();
            }else if(size == DataSize.LOW){
                limit = getLow();
            }else if(size == DataSize.MEDIUM){
                limit = getMedium();
            }else if(size == DataSize.HIGH){
                limit = getHigh();
            }else{
                limit = getVeryHigh();
            }
            return limit;
        }
    }

    /**
     * These maps are public and mutable, so any change to them alters the limits and weights that
     * every caller sees.
     */
    public static Map<Operation, WeightNLimitHelper> highlyNumerical = new HashMap<>();
    public static Map<Operation, WeightNLimitHelper> highlyCategorical = new HashMap<>();
    public static Map<Operation, WeightNLimitHelper> balanced = new HashMap<>();

    static {
        // The tables are filled once when the class initializes, before any lookup can run.
        initHighlyNumericalInfo();
        initHighlyCategoricalInfo();
        initBalancedInfo();
    }

    /**
     * BALANCED and any other nature use the balanced table. A null nature throws
     * NullPointerException at the switch.
     */
    private static Map<Operation, WeightNLimitHelper> getInfoMap(InsightProperties insightProperties) {
        Map<Operation, WeightNLimitHelper> infoMap;
        switch (insightProperties.getDataSetNature()){
            case HIGHLY_NUMERICAL:
                infoMap = highlyNumerical;
                break;
            case HIGHLY_CATEGORICAL:
                infoMap = highlyCategorical;
                break;
            case BALANCED:
            default:
                infoMap = balanced;
        }
        return infoMap;
    }

    /**
     * For example, 60 columns fall in MEDIUM, so CAT_NUM_SUM_1D on a balanced set allows 4.
     */
    public static int getInsightLimit(InsightProperties insightProperties, Operation operationConst){
        int colSize = insightProperties.getColSize();
        DataSize size = DataSize.getSize(colSize);
        Map<Operation, WeightNLimitHelper> infoMap = getInfoMap(insightProperties);
        if(Objects.nonNull(infoMap) && infoMap.containsKey(operationConst)){
            return infoMap.get(operationConst).getLimit(size);
        }
        return 0;
    }

    /**
     * No floor is applied. On a highly numerical set NUM_LINE starts at 90 with step 20, so count
     * 2 gives 50 and count 5 gives -10.
     */
    public static int getInsightWeight(InsightProperties insightProperties, Operation operationConst, int count){
        int weight = 0;
        int step =0;
        Map<Operation, WeightNLimitHelper> infoMap = getInfoMap(insightProperties);
        if(Objects.nonNull(infoMap) && infoMap.containsKey(operationConst)){
            WeightNLimitHelper helper = infoMap.get(operationConst);
            weight = helper.getWeightage();
            step = helper.getStep();
        }
        return weight - (count * step);
    }

    /**
     * Arguments run from the veryLow limit to the veryHigh limit, then the base weight, then the
     * step. Calling this again overwrites the same keys. The date operations carry the highest
     * base weights, 200, 180 and 150, here and in both other tables.
     */
    public static void initHighlyNumericalInfo() {
        highlyNumerical.put(Operation.NUM_NUM, new WeightNLimitHelper(2, 3, 6, 6, 6, 100, 10));
        highlyNumerical.put(Operation.NUM_HIST, new WeightNLimitHelper(1, 1, 2, 2, 2, 90, 10));
        highlyNumerical.put(Operation.NUM_LINE, new WeightNLimitHelper(1, 2, 3, 3, 3, 90, 20));
        highlyNumerical.put(Operation.CAT_NUM_SUM_1D, new WeightNLimitHelper(2, 2, 3, 3, 3, 80, 10));
        highlyNumerical.put(Operation.CAT_NUM_AVG, new WeightNLimitHelper(1, 1, 2, 2, 2, 80, 10));
        highlyNumerical.put(Operation.CAT_NUM_SUM_2D, new WeightNLimitHelper(2, 2, 3, 3, 3, 80, 20));
        highlyNumerical.put(Operation.CAT_CAT_COUNT_DISTINCT, new WeightNLimitHelper(1, 1, 2, 2, 2, 70, 20));
        highlyNumerical.put(Operation.CAT_CAT_COUNT, new WeightNLimitHelper(2, 2, 2, 2, 2, 70, 20));
        highlyNumerical.put(Operation.CAT_NUM_TOP_CHART, new WeightNLimitHelper(1, 1, 2, 2, 2, 50, 20));
        highlyNumerical.put(Operation.AGG_TOP_CHART, new WeightNLimitHelper(1, 1, 2, 2, 2, 40, 20));
        highlyNumerical.put(Operation.DATE_NUM_SUM, new WeightNLimitHelper(2, 3, 3, 3, 3, 200, 10));
        highlyNumerical.put(Operation.DATE_NUM_AVG, new WeightNLimitHelper(1, 2, 2, 2, 2, 180, 10));
        highlyNumerical.put(Operation.DATE_NUM_TOP_CHART, new WeightNLimitHelper(1, 1, 1, 1, 1, 150, 20));
    }

    public static void initHighlyCategoricalInfo() {
        highlyCategorical.put(Operation.NUM_NUM, new WeightNLimitHelper(1,1,2,2,2, 80,20));
        highlyCategorical.put(Operation.NUM_HIST, new WeightNLimitHelper(1,1,2,2,2, 70,20));
        highlyCategorical.put(Operation.NUM_LINE, new WeightNLimitHelper(1,1,1,1,1, 70,20));
        highlyCategorical.put(Operation.CAT_NUM_SUM_1D, new WeightNLimitHelper(2,2,2,2,2, 80,10));
        highlyCategorical.put(Operation.CAT_NUM_AVG, new WeightNLimitHelper(1,2,2,2,2, 80,10));
        highlyCategorical.put(Operation.CAT_NUM_SUM_2D, new WeightNLimitHelper(2,2,2,2,2, 70,10));
        highlyCategorical.put(Operation.CAT_CAT_COUNT_DISTINCT, new WeightNLimitHelper(2,2,4,4,4, 100,10));
        highlyCategorical.put(Operation.CAT_CAT_COUNT, new WeightNLimitHelper(2,3,5,5,5, 90,10));
        // Step 2 makes this weight fall slowly: 50, 48 and 46 for counts 0, 1 and 2.
        highlyCategorical.put(Operation.CAT_NUM_TOP_CHART, new WeightNLimitHelper(2,2,2,2,2, 50,2));
        highlyCategorical.put(Operation.AGG_TOP_CHART, new WeightNLimitHelper(1,1,1,1,1, 40,20));
        highlyCategorical.put(Operation.DATE_NUM_SUM, new WeightNLimitHelper(2, 3, 3, 3, 3, 200, 10));
        highlyCategorical.put(Operation.DATE_NUM_AVG, new WeightNLimitHelper(1, 2, 2, 2, 2, 180, 10));
        highlyCategorical.put(Operation.DATE_NUM_TOP_CHART, new WeightNLimitHelper(1, 1, 1, 1, 1, 150, 20));
    }

    public static void initBalancedInfo() {
        balanced.put(Operation.NUM_NUM, new WeightNLimitHelper(2,2,3,3,3,100,10));
        balanced.put(Operation.NUM_HIST, new WeightNLimitHelper(1,1,2,2,2,80,10));
        balanced.put(Operation.NUM_LINE, new WeightNLimitHelper(1,1,2,2,2,80,20));
        balanced.put(Operation.CAT_NUM_SUM_1D, new WeightNLimitHelper(3,3,4,4,4,90,10));
        balanced.put(Operation.CAT_NUM_AVG, new WeightNLimitHelper(1,1,2,2,2,90,20));
        balanced.put(Operation.CAT_NUM_SUM_2D, new WeightNLimitHelper(2,2,2,2,2,80,10));
        balanced.put(Operation.CAT_CAT_COUNT_DISTINCT, new WeightNLimitHelper(2,2,2,2,2, 70,20));
        balanced.put(Operation.CAT_CAT_COUNT, new WeightNLimitHelper(3,3,3,3,3,70,20));
        balanced.put(Operation.CAT_NUM_TOP_CHART, new WeightNLimitHelper(1,2,2,2,2, 50,20));
        balanced.put(Operation.AGG_TOP_CHART, new WeightNLimitHelper(1,1,2,2,2,40,20));
        balanced.put(Operation.DATE_NUM_SUM, new WeightNLimitHelper(2, 3, 4, 4, 4, 200, 10));
        balanced.put(Operation.DATE_NUM_AVG, new WeightNLimitHelper(1, 1, 2, 2, 2, 180, 10));
        balanced.put(Operation.DATE_NUM_TOP_CHART, new WeightNLimitHelper(1, 1, 2, 2, 2, 150, 20));
    }

}
