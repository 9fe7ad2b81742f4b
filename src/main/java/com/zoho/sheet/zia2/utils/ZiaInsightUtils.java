/*
 * Shared static helpers for building insight output from a table: titles, semicolon-joined range
 * strings, and header/index lookups through the passed ZiaTableDataHolder. getChartGrouping and
 * getUniquesValuesForDays turn a date span into a grouping, and sortMapByValue ranks aggregated
 * values. checkYearColumns and isLogScaleReq read a column's unique-value map, treating each
 * value's index-set size as its occurrence count, to flag numeric year columns and widely spread
 * measures. No method keeps state between calls.
 */
package com.zoho.sheet.zia2.utils;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightConstraints;

import java.sql.Timestamp;
import java.time.Year;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ZiaInsightUtils {
    private static final Logger LOGGER = Logger.getLogger(ZiaInsightUtils.class.getName());

    public static String getTitle(String operationNameOrPrefix, List<String> categorical, List<String> values) {
        return getTitle(operationNameOrPrefix,categorical,values,false,false);
    }
    /**
     * Output order is prefix, then values, then categories. For example, prefix "Sum", values
     * [Sales, Profit] and categories [Region] give "Sum of Sales, Profit by Region". " of " and "
     * by " are used only when the prefix is non-empty, and " of " only when ignoreOfKey is false;
     * otherwise each item just gets a leading space.
     */
    public static String getTitle(String operationNameOrPrefix, List<String> categorical,List<String> values,boolean includeVersus,boolean ignoreOfKey) {
        StringBuilder builder = new StringBuilder(operationNameOrPrefix);

        StringBuilder cat = new StringBuilder();
        for (int j=0,size=categorical.size();j<size;j++){
            String category=categorical.get(j);
            // builder still holds only the prefix at this point, so the " by " choice depends on
            // the prefix alone, not on the values appended later.
            cat.append(cat.length()==0&&builder.length()!=0?" by ":" ");
            cat.append(category);
            if(j<size-1&&cat.length()!=0)
                cat.append(",");
        }

        StringBuilder num = new StringBuilder();

        // The versus form applies only with an empty prefix and no categories. It reads exactly
        // the first two values, e.g. "Sales vs Profit", ignores any extra values, and throws
        // IndexOutOfBoundsException if fewer than two are given.
        if(includeVersus&&categorical.isEmpty()&&operationNameOrPrefix.isEmpty()){
            num.append(values.get(0));
            num.append(" vs ");
            num.append(values.get(1));
        } else {
            for (int j=0,size=values.size();j<size;j++){
                String value=values.get(j);
                num.append(!ignoreOfKey&&operationNameOrPrefix.length()!=0&&num.length()==0?" of ":" ");
                num.append(value);
                if(j<size-1&&num.length()!=0)
                    num.append(",");
            }
        }

        return builder.append(num).append(cat).toString();
    }

    /**
     * Maps column indices to header names in the same order; repeated indices give repeated
     * headers.
     */
    public static List<String> getColumnHeadersFromRanges(List<Integer> rangeList, ZiaTableDataHolder tableDataHolder) {
        List<String> list = new ArrayList<>();
        for (int index : rangeList) {
            ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByIndex(index);
            list.add(columnDataHolder.getHeaderName());
        }
        return list;
    }

    /**
     * Headers with no matching column are skipped, so the result can be shorter than the input and
     * its positions need not line up with it.
     */
    public static List<Integer> getColumnIndicesByHeader(Collection<String> columnHeader, ZiaTableDataHolder tableDataHolder) {
        List<Integer> indices = new ArrayList<>();
        for (String header : columnHeader) {
            ZiaColumnDataHolder colDataHolder = tableDataHolder.getColumnDataHolderByHeader(header);
            if (Objects.nonNull(colDataHolder)) {
                indices.add(colDataHolder.getColumnIndex());
            }
        }
        return indices;
    }

    /**
     * Every range of every listed column goes into one flat ";"-separated string, so a caller
     * cannot tell where one column ends and the next begins. isSheetNameRequired switches each
     * label to the full label form.
     */
    public static String convertRangesToRangeString(List<Integer> rangeList, ZiaTableDataHolder tableDataHolder,boolean isSheetNameRequired) {
        StringBuilder rangeString = new StringBuilder();
        for (int index : rangeList) {
            if(rangeString.length()!=0){
                rangeString.append(";");
            }
            ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByIndex(index);
            StringBuilder currRangeLabel = new StringBuilder();
            List<ZiaRange> range = columnDataHolder.getColumnRange();
            for (int i = 0; i < range.size(); i++) {
                if(i!=0){
                    currRangeLabel.append(";");
                }
                ZiaRange columnRange = range.get(i);
                String rangeLabel = isSheetNameRequired ? columnRange.getFullRangeLabel() : columnRange.toString();
                currRangeLabel.append(rangeLabel);
            }
            rangeString.append(currRangeLabel);
        }
        return rangeString.toString();
    }

    public static String getRangeStringForColumns(Collection<String> columnHeaders, ZiaTableDataHolder tableDataHolder, boolean isContentRange) {
        // Defaults to labels without the sheet name.
        return getRangeStringForColumns(columnHeaders, tableDataHolder, isContentRange, false);
    }

    public static String getRangeStringForColumns(Collection<String> columnHeaders, ZiaTableDataHolder tableDataHolder, boolean isContentRange, boolean isSheetNameRequired) {
        StringBuilder rangeString = new StringBuilder();
        for (String colHeader : columnHeaders) {
            if (rangeString.length() != 0) {
                rangeString.append(";");
            }
            ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByHeader(colHeader);
            // isContentRange picks the column's content ranges instead of its whole ranges.
            List<ZiaRange> columnRangeList = isContentRange ? columnDataHolder.getColumnContentRange() : columnDataHolder.getColumnRange();
            for (int i = 0; i < columnRangeList.size(); i++) {
                if (i != 0) {
                    rangeString.append(";");
                }
                ZiaRange columnRange = columnRangeList.get(i);
                String rangeLabel = isSheetNameRequired ? columnRange.getFullRangeLabel() : columnRange.toString();
                rangeString.append(rangeLabel);
            }
        }
        return rangeString.toString();
    }

    /**
     * Joins ranges like getRangeStringForColumns with content ranges, but looks columns up by
     * index and never adds the sheet name.
     */
    public static String getContentRangeStringForColumns(Collection<Integer> colIndices, ZiaTableDataHolder tableDataHolder) {
        StringBuilder rangeString = new StringBuilder();
        for (Integer colIndex : colIndices) {
            if (rangeString.length() != 0) {
                rangeString.append(";");
            }
            ZiaColumnDataHolder columnDataHolder = tableDataHolder.getColumnDataHolderByIndex(colIndex);
            List<ZiaRange> columnRangeList = columnDataHolder.getColumnContentRange();
            for (int i = 0; i < columnRangeList.size(); i++) {
                if (i != 0) {
                    rangeString.append(";");
                }
                ZiaRange columnRange = columnRangeList.get(i);
                rangeString.append(columnRange.toString());
            }
        }
        return rangeString.toString();
    }

    public static String createUniqueID(ZiaParams ziaParams) {
        List<ZiaRange> tableRange = ziaParams.getTableRanges();
        String timeStamp = new Timestamp(System.currentTimeMillis()).toString();
        // Joins holder ID, a millisecond-resolution timestamp and the table ranges with ":". Two
        // calls for the same holder and ranges within the same millisecond therefore produce the
        // same string.
        return ziaParams.getHolderID() + ":" + timeStamp + ":" + tableRange.toString();
    }

    /**
     * Both top-5 checks need more than five distinct values. This one also caps the count at the
     * aggregation limit: 8 passes with a limit of 10, but 12 does not.
     */
    public static boolean isSuitableForTop5FilterAgg(int uniqueValuesCount, InsightConstraints constraints) {
        return uniqueValuesCount > 5 && (uniqueValuesCount <= constraints.getUniqueValuesRequiredForTop5Agg());
    }

    /**
     * Unlike isSuitableForTop5FilterAgg, the constraint here is a lower bound on the distinct
     * count.
     */
    public static boolean isSuitableForTop5Filtering(int uniqueValuesCount, InsightConstraints constraints) {
        return uniqueValuesCount > 5 && (uniqueValuesCount >= constraints.getUniqueValuesRequiredForTop5Conversion());
    }

    public static boolean isValidForHistogram(int size){
        // Uses the natural log. Size 1 gives ceil(0)+1 = 1 and fails, while size 2 gives
        // ceil(0.69)+1 = 2 and passes, so any size of 2 or more is valid. Size 0 gives log 0 =
        // negative infinity, which casts to Long.MIN_VALUE and also fails.
        long sturgesValue = (long) Math.ceil(Math.log(size))+1;
        return !(sturgesValue<=1);
    }

    public static <K, V extends Comparable<? super V>> LinkedHashMap<K, V> sortMapByValue(Map<K, V> map, int limit, boolean isDescOrder) {

        // A limit of -1 means no limit. Any other negative limit makes Stream.limit throw
        // IllegalArgumentException, and 0 yields an empty map.
        Comparator<V> order = isDescOrder ? Comparator.reverseOrder() : Comparator.naturalOrder();

        Stream<Map.Entry<K, V>> sorted = map.entrySet().stream().sorted(Map.Entry.comparingByValue(order));
        if (limit != -1) {
            sorted = sorted.limit(limit);
        }
        // The merge function never runs because map keys are unique, and LinkedHashMap keeps the
        // sorted order. Entries with equal values stay in the input map's iteration order.
        return sorted.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
    }

    /**
     * Compares calendar fields rather than elapsed time. The month gap counts the years' months,
     * so Nov 2022 to Feb 2023 gives 12+1-10+1 = 4 and resolves to MONTH. Jan to Dec of the same
     * year gives 12 and resolves to QUARTER.
     */
    public static ZiaConstants.ZiaDateAggregationType getChartGrouping(Date minDate, Date maxDate) {
        Calendar minCal = new GregorianCalendar();
        minCal.setTime(minDate);
        Calendar maxCal = new GregorianCalendar();
        maxCal.setTime(maxDate);
        // yrsBtw compares only year numbers, so YEAR needs a gap of at least two year numbers,
        // e.g. December of one year to January two years later.
        int yrsBtw = maxCal.get(Calendar.YEAR) - minCal.get(Calendar.YEAR);
        int monBtw = Math.abs((yrsBtw * 12 + (maxCal.get(Calendar.MONTH) - minCal.get(Calendar.MONTH)) + 1));
        // WEEK_OF_MONTH and DAY_OF_YEAR ignore which month and year a date is in, so these two
        // differences mean something only when both dates share a month.
        int weekBtw = maxCal.get(Calendar.WEEK_OF_MONTH) - minCal.get(Calendar.WEEK_OF_MONTH) + 1;
        int daysBetween = maxCal.get(Calendar.DAY_OF_YEAR) - minCal.get(Calendar.DAY_OF_YEAR) + 1;

        // Tests run from coarsest to finest and the first match wins. With maxDate not before
        // minDate, monBtw is below 2 only when both dates fall in the same month of the same year,
        // so the week and day tests compare positions within that month. The 1st to the 20th gives
        // daysBetween 20 and DAY_OF_WEEK, while the 5th to the 12th gives 8 and NONE.
        if (yrsBtw > 1)
            return ZiaConstants.ZiaDateAggregationType.YEAR;
        else if (monBtw >= 9)
            return ZiaConstants.ZiaDateAggregationType.QUARTER;
        else if (monBtw >= 2)
            return ZiaConstants.ZiaDateAggregationType.MONTH;
        else if (weekBtw >= 2 && daysBetween > 12)
            return ZiaConstants.ZiaDateAggregationType.DAY_OF_WEEK;
        else if (daysBetween > 10)
            return ZiaConstants.ZiaDateAggregationType.DAY;
        else return ZiaConstants.ZiaDateAggregationType.NONE;
    }

    /**
     * Estimates how many groups a span of days produces. 5 days give 5, 20 days give 20/7 = 2, 100
     * days give 100/30 = 3, 1000 days give 4, and 2000 days give ceil(5.48) = 6. Zero or negative
     * input comes back unchanged from the first branch.
     */
    public static int getUniquesValuesForDays(int noOfDays) {

        int uniqueValues;
        if (noOfDays < 10) {
            uniqueValues = noOfDays;
        } else if (noOfDays < 30) {
            uniqueValues = noOfDays / 7;
        } else if (noOfDays < 366) {
            uniqueValues = noOfDays / 30;
        } else if (noOfDays < 1464) {
            uniqueValues = 4;
        } else {
            uniqueValues = (int) Math.ceil(noOfDays / 365.0);
        }
        return uniqueValues;
    }

    /**
     * DAY and NONE, like any type not listed, get an empty title.
     */
    public static String getGroupingTitle(ZiaConstants.ZiaDateAggregationType groupingConst) {

        switch (groupingConst) {
            case YEAR:
                return "Yearly";
            case MONTH:
                return "Monthly";
            case QUARTER:
                return "Quarterly";
            case DAY_OF_WEEK:
                return "Weekly";
            default:
                return "";
        }
    }
    /**
     * Looks the column up by header and checks its unique values against the table's row count.
     * maxErrorValue must be non-zero, or the division in isAYearColumn throws ArithmeticException.
     */
    public static boolean checkYearColumns(String colName, ZiaHolder holder, int maxErrorValue) {
        ZiaTableDataHolder tableDataHolder = holder.getTableDataHolder();
        int rowSize = tableDataHolder.getRowSize();
        Map<String, Set<Integer>> columnValues = tableDataHolder.getColumnDataHolderByHeader(colName)
                .getUniqueValueIndicesMap(true);
        return isAYearColumn(rowSize, maxErrorValue, columnValues);
    }
    /**
     * Check for the columns are numeric but represent for years like 1990,2001
     *
     * @param rowSize            - For which we check all the values should not cross this row size.
     * @param maxErrorValue      - Row size divided by this contains the accepted min error rate
     * @param uniqueColumnValues - The map that contains the unique value of each column.
     * @return true- if the values of a numeric column is an year.
     */
    public static boolean checkYearColumns(int rowSize, int maxErrorValue, Map<String, Set<Integer>> uniqueColumnValues) {
        return isAYearColumn(rowSize, maxErrorValue, uniqueColumnValues);
    }

    private static boolean isAYearColumn(int rowSize, int maxErrorValue, Map<String, Set<Integer>> uniqueColumnValues) {
        // Integer division: 100 rows with maxErrorValue 10 allow at most 9 bad rows. When rowSize
        // is smaller than maxErrorValue, the allowance is 0 and the column can never pass.
        int maxErrorRate = rowSize / maxErrorValue;
        int year = Year.now().getValue();
        // The window is relative to the current year, from 80 years back to 20 years ahead, both
        // ends inclusive.
        int minYear = year - 80;
        int maxYear = year + 20;
        int wrongYears = 0;
        for (Map.Entry<String, Set<Integer>> value : uniqueColumnValues.entrySet()) {
            if (!checkValidYear(value.getKey(), minYear, maxYear)) {
                // A bad value counts once per row in its set, so a bad value found in 4 rows adds
                // 4.
                wrongYears = wrongYears + value.getValue().size();
            }
        }
        return wrongYears < maxErrorRate;
    }

    private static boolean checkValidYear(String key, int minYear, int maxYear) {
        try {
            // Parsing as double accepts decimal text such as "1990.0". Non-numeric text counts as
            // a wrong year.
            double yearValue = Double.parseDouble(key);
            return yearValue >= minYear && yearValue <= maxYear;
        } catch (NumberFormatException e) {
            return false;
        }
    }

        /*
     * Finds the mean of all the columns and calculates the median of columns means, if any column mean is below 15% or above 300%
     * of that median we should consider the log scale.
     * */

    public static boolean isLogScaleReq(List<Integer> numCols, ZiaTableDataHolder tableDataHolder) {
        List<Double> meanValues = new ArrayList<>();
        int rowSize = tableDataHolder.getRowSize();
        for (int colIndex : numCols) {
            ZiaColumnDataHolder numColHolder = tableDataHolder.getColumnDataHolderByIndex(colIndex);
            Map<String, Set<Integer>> numColValues = numColHolder.getUniqueValueIndicesMap(true);
            double colSum = 0;
            for (Map.Entry<String, Set<Integer>> cell : numColValues.entrySet()) {
                try {
                    double cellValue = Double.parseDouble(cell.getKey());
                    // Each unique value is weighted by the size of its row set, e.g. 10 in two
                    // rows and 20 in one add 40.
                    colSum += cellValue * cell.getValue().size();
                } catch (NumberFormatException e) {
                    LOGGER.log(Level.INFO, "Exception occurred in semi date insight >>> ", e);
                }
            }
            // Dividing by the table's row count rather than by the parsed cells means blank or
            // non-numeric rows pull the mean toward zero: the 40 above over 4 rows gives 10.
            meanValues.add(colSum / rowSize);

        }
        return checkDeviation(meanValues);
    }

    private static boolean checkDeviation(List<Double> meanValues) {
        // Sorts the given list in place. An empty list has no middle element, and get throws
        // IndexOutOfBoundsException.
        Collections.sort(meanValues);
        int meanSize = meanValues.size();
        double median;
        if (meanSize % 2 == 0) {
            int index1 = meanSize / 2 - 1;
            int index2 = meanSize / 2;
            // An even count takes the mean of the two middle values, so [2, 10, 40, 50] gives 25.
            median = meanValues.get(index1) + meanValues.get(index2);
            median = median / 2;
        } else {
            int index1 = meanSize / 2;
            median = meanValues.get(index1);
        }

        for (double mean : meanValues) {
            // Expresses each mean as a percentage of the median. With [2, 10, 40] the median is
            // 10; 2 gives 20, which is inside the band, and 40 gives 400, which is above 300, so
            // true is returned. A zero median turns any positive mean into infinity, which also
            // returns true.
            double deviation = mean / median * 100;
            if (deviation < 15 || deviation > 300) {
                return true;
            }
        }
        return false;
    }


    public static boolean isIrrelevantColumn(String columnName) {
        // Splits on single spaces and upper-cases each word before the lookup, so "order id" tests
        // ORDER and ID. Words joined by other characters are tested as one word.
        for (String name : columnName.split(" ")) {
            if (ZiaConstants.IRRELEVANT_COLUMNS.contains(name.toUpperCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same word-by-word, case-insensitive matching as isIrrelevantColumn, but against the calendar
     * word set.
     */
    public static boolean containsCalenderWordingInHeader(String columnName) {
        for (String name : columnName.split(" ")) {
            if (ZiaConstants.CALENDAR_WORDINGS.contains(name.toUpperCase())) {
                return true;
            }
        }

        return false;
    }
}
