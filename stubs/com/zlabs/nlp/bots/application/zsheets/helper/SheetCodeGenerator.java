/*
 * Stand-in for the natural-language bot library's CSV analyser, which cannot be had outside its
 * maker. It reads the table's CSV, sorts the columns into kinds, measures them and builds the
 * questions the bot can answer.
 */
package com.zlabs.nlp.bots.application.zsheets.helper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

public class SheetCodeGenerator {

    private static final String NUMBER = "NUMBER", DATE = "DATE", CATEGORY = "CATEGORY";
    private static final Set<String> HEADER_SKIP_WORDS = new HashSet<>(Arrays.asList("YEAR", "MONTH", "QUARTER", "WEEK", "DAY", "ID"));
    private static final String DELIMITER = ":::::";

    private final List<String> headers = new ArrayList<>();
    private final Map<String, String> kinds = new LinkedHashMap<>();
    private final Map<String, List<Object>> values = new HashMap<>();
    private final List<String> numericalColumns = new ArrayList<>();
    private final List<String> categoricalColumns = new ArrayList<>();
    private final List<String> dateColumns = new ArrayList<>();
    private final List<String> semiColumns = new ArrayList<>();
    private final List<String> skipColumns = new ArrayList<>();
    private final List<String> skewColumns = new ArrayList<>();
    private final List<String> columnHeaderSkipList = new ArrayList<>();
    private final Map<String, Double> skewnessQuotient = new HashMap<>();
    private final Map<String, Integer> numberOfDays = new HashMap<>();
    private final Map<String, Double> correlationMap = new HashMap<>();
    private Date minDate;
    private Date maxDate;

    public SheetCodeGenerator(String csvPath, boolean loadWordForms) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(csvPath));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<List<String>> rows = new ArrayList<>();
        for (String line : lines) {
            rows.add(splitFields(line));
        }
        if (rows.isEmpty()) {
            return;
        }
        headers.addAll(rows.remove(0));
        for (int col = 0; col < headers.size(); col++) {
            List<String> cells = new ArrayList<>();
            for (List<String> row : rows) {
                cells.add(col < row.size() ? row.get(col) : "");
            }
            classify(headers.get(col), cells, rows.size());
        }
        measureCorrelations();
    }

    /**
     * Every field is quoted and holds no comma or quote of its own.
     */
    private static List<String> splitFields(String line) {
        List<String> fields = new ArrayList<>();
        for (String field : line.split(",", -1)) {
            fields.add(field.replace("\"", "").trim());
        }
        return fields;
    }

    private void classify(String header, List<String> cells, int rowCount) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        List<String> filled = new ArrayList<>(cells);
        filled.removeIf(String::isEmpty);
        boolean empty = filled.isEmpty();
        boolean allNumbers = filled.stream().allMatch(cell -> parseNumber(cell) != null);
        boolean allDates = filled.stream().allMatch(cell -> parseDate(dateFormat, cell) != null);
        String kind = empty ? CATEGORY : allNumbers ? NUMBER : allDates ? DATE : CATEGORY;
        List<Object> parsed = new ArrayList<>();
        for (String cell : cells) {
            parsed.add(cell.isEmpty() ? null : kind.equals(NUMBER) ? parseNumber(cell) : kind.equals(DATE) ? parseDate(dateFormat, cell) : cell);
        }
        kinds.put(header, kind);
        values.put(header, parsed);
        List<Object> present = new ArrayList<>(parsed);
        present.removeIf(Objects::isNull);
        Map<Object, Integer> counts = new HashMap<>();
        present.forEach(value -> counts.merge(value, 1, Integer::sum));
        for (String word : header.toUpperCase(Locale.ROOT).split("[^A-Z]+")) {
            if (HEADER_SKIP_WORDS.contains(word) && !columnHeaderSkipList.contains(header)) {
                columnHeaderSkipList.add(header);
            }
        }
        switch (kind) {
            case NUMBER:
                numericalColumns.add(header);
                double[] numbers = present.stream().mapToDouble(value -> (Double) value).toArray();
                skewnessQuotient.put(header, skewness(numbers));
                boolean wholeNumbers = Arrays.stream(numbers).allMatch(value -> value == Math.rint(value));
                if (wholeNumbers && counts.size() <= rowCount / 10) {
                    semiColumns.add(header);
                }
                if (counts.values().stream().anyMatch(count -> count > 0.8 * rowCount)) {
                    skewColumns.add(header);
                }
                break;
            case DATE:
                dateColumns.add(header);
                Date first = present.stream().map(Date.class::cast).min(Date::compareTo).get();
                Date last = present.stream().map(Date.class::cast).max(Date::compareTo).get();
                numberOfDays.put(header, (int) TimeUnit.MILLISECONDS.toDays(last.getTime() - first.getTime()));
                minDate = minDate == null || first.before(minDate) ? first : minDate;
                maxDate = maxDate == null || last.after(maxDate) ? last : maxDate;
                break;
            default:
                categoricalColumns.add(header);
                if (empty || counts.size() == present.size()) {
                    skipColumns.add(header);
                }
        }
    }

    private static Double parseNumber(String cell) {
        try {
            return Double.parseDouble(cell);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date parseDate(SimpleDateFormat dateFormat, String cell) {
        try {
            return dateFormat.parse(cell);
        } catch (ParseException e) {
            return null;
        }
    }

    private static double skewness(double[] numbers) {
        int n = numbers.length;
        double mean = Arrays.stream(numbers).average().orElse(0);
        double m2 = 0, m3 = 0;
        for (double value : numbers) {
            m2 += Math.pow(value - mean, 2) / n;
            m3 += Math.pow(value - mean, 3) / n;
        }
        return n < 3 || m2 == 0 ? 0 : m3 / Math.pow(m2, 1.5);
    }

    private void measureCorrelations() {
        for (String first : headers) {
            for (String second : headers) {
                if (first.equals(second) || skipColumns.contains(first) || skipColumns.contains(second)) {
                    continue;
                }
                correlationMap.put(first + DELIMITER + second, strength(first, second));
            }
        }
    }

    /**
     * Pearson r for two measured columns (dates by their time), the correlation ratio for a
     * category against a measure, Cramer's V for two categories. Rows blank in either are left out.
     */
    private double strength(String first, String second) {
        List<Object> xs = new ArrayList<>(), ys = new ArrayList<>();
        List<Object> firstValues = values.get(first), secondValues = values.get(second);
        for (int i = 0; i < firstValues.size(); i++) {
            if (firstValues.get(i) != null && secondValues.get(i) != null) {
                xs.add(firstValues.get(i));
                ys.add(secondValues.get(i));
            }
        }
        boolean firstCategory = kinds.get(first).equals(CATEGORY), secondCategory = kinds.get(second).equals(CATEGORY);
        if (firstCategory && secondCategory) {
            return cramersV(xs, ys);
        } else if (firstCategory || secondCategory) {
            return firstCategory ? correlationRatio(xs, measures(ys)) : correlationRatio(ys, measures(xs));
        }
        return pearson(measures(xs), measures(ys));
    }

    private static double[] measures(List<Object> list) {
        return list.stream().mapToDouble(value -> value instanceof Date ? ((Date) value).getTime() : (Double) value).toArray();
    }

    private static double pearson(double[] xs, double[] ys) {
        double meanX = Arrays.stream(xs).average().orElse(0), meanY = Arrays.stream(ys).average().orElse(0);
        double sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < xs.length; i++) {
            sxy += (xs[i] - meanX) * (ys[i] - meanY);
            sxx += (xs[i] - meanX) * (xs[i] - meanX);
            syy += (ys[i] - meanY) * (ys[i] - meanY);
        }
        return sxy / Math.sqrt(sxx * syy);
    }

    private static double correlationRatio(List<Object> categories, double[] measures) {
        double mean = Arrays.stream(measures).average().orElse(0);
        Map<Object, double[]> groups = new HashMap<>();
        double total = 0;
        for (int i = 0; i < measures.length; i++) {
            double[] group = groups.computeIfAbsent(categories.get(i), key -> new double[2]);
            group[0] += measures[i];
            group[1]++;
            total += (measures[i] - mean) * (measures[i] - mean);
        }
        double between = 0;
        for (double[] group : groups.values()) {
            between += group[1] * Math.pow(group[0] / group[1] - mean, 2);
        }
        return Math.sqrt(between / total);
    }

    private static double cramersV(List<Object> xs, List<Object> ys) {
        Map<Object, Integer> xCounts = new HashMap<>(), yCounts = new HashMap<>();
        Map<List<Object>, Integer> pairCounts = new HashMap<>();
        for (int i = 0; i < xs.size(); i++) {
            xCounts.merge(xs.get(i), 1, Integer::sum);
            yCounts.merge(ys.get(i), 1, Integer::sum);
            pairCounts.merge(Arrays.asList(xs.get(i), ys.get(i)), 1, Integer::sum);
        }
        double n = xs.size(), chiSquare = 0;
        for (Map.Entry<Object, Integer> x : xCounts.entrySet()) {
            for (Map.Entry<Object, Integer> y : yCounts.entrySet()) {
                double expected = x.getValue() * y.getValue() / n;
                double observed = pairCounts.getOrDefault(Arrays.asList(x.getKey(), y.getKey()), 0);
                chiSquare += Math.pow(observed - expected, 2) / expected;
            }
        }
        int degrees = Math.min(xCounts.size(), yCounts.size()) - 1;
        return degrees == 0 ? 0 : Math.sqrt(chiSquare / (n * degrees));
    }

    /**
     * The questions this bot answers, built from the table's own headers, the kinds of question
     * taken in turn.
     */
    public List<String> getBestRecommendations(int n) {
        List<String> numbers = new ArrayList<>(), categories = new ArrayList<>();
        kinds.forEach((header, kind) -> {
            if (kind.equals(NUMBER) && !semiColumns.contains(header) && !columnHeaderSkipList.contains(header)) {
                numbers.add(header);
            } else if (kind.equals(CATEGORY) && !skipColumns.contains(header)) {
                categories.add(header);
            }
        });
        List<List<String>> kindsOfQuestion = Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (String category : categories) {
            numbers.forEach(number -> kindsOfQuestion.get(0).add("sum of " + number + " by " + category));
            kindsOfQuestion.get(1).add("count of " + category);
            numbers.forEach(number -> kindsOfQuestion.get(3).add("average of " + number + " by " + category));
        }
        if (!dateColumns.isEmpty()) {
            numbers.forEach(number -> kindsOfQuestion.get(2).add(number + " by month"));
        }
        List<String> questions = new ArrayList<>();
        for (int i = 0; questions.size() < n && kindsOfQuestion.stream().anyMatch(list -> !list.isEmpty()); i++) {
            List<String> list = kindsOfQuestion.get(i % kindsOfQuestion.size());
            if (!list.isEmpty()) {
                questions.add(list.remove(0));
            }
        }
        return questions;
    }

    /**
     * Each header with its kind, as JSON text, for the bot's builder.
     */
    public StringBuilder getBotCode() {
        return new StringBuilder(JSONObject.fromObject(kinds).toString());
    }

    public SheetCodeGenerator getHelper() {
        return this;
    }

    // The bot's features are all on in this stand-in; each with...() call keeps the chain going.
    public SheetCodeGenerator withColumn() {
        return this;
    }

    public SheetCodeGenerator withAggregation() {
        return this;
    }

    public SheetCodeGenerator withChart() {
        return this;
    }

    public SheetCodeGenerator withGroupBy() {
        return this;
    }

    public SheetCodeGenerator withTopLeast() {
        return this;
    }

    public SheetCodeGenerator withWhere() {
        return this;
    }

    public SheetCodeGenerator withCorrelation() {
        return this;
    }

    public SheetCodeGenerator withValueAggregation() {
        return this;
    }

    public SheetCodeGenerator withRecommendations() {
        return this;
    }

    public List<String> getNumericalColumns() {
        return numericalColumns;
    }

    public List<String> getCategoricalColumns() {
        return categoricalColumns;
    }

    public List<String> getDateColumns() {
        return dateColumns;
    }

    public List<String> getSemiColumns() {
        return semiColumns;
    }

    public List<String> getSkipColumns() {
        return skipColumns;
    }

    public List<String> getSkewColumns() {
        return skewColumns;
    }

    public List<String> getColumnHeaderSkipList() {
        return columnHeaderSkipList;
    }

    public Map<String, Double> getSkewnessQuotient() {
        return skewnessQuotient;
    }

    public Map<String, Integer> getNumberOfDays() {
        return numberOfDays;
    }

    public Map<String, Double> getCorrelationMap() {
        return correlationMap;
    }

    public Date getMinDate() {
        return minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }
}
