/*
 * Stand-in for the natural-language bot library's sheet bot, which cannot be had outside its maker.
 * It reads a question by matching the table's headers and a small word list, and answers with the
 * JSON that the module reads: operations, groupBy, where, columns, other, naturalString, and time
 * with datecolumn when the question groups by a date part.
 */
package com.zlabs.nlp.bots.application.zsheets;

import com.zlabs.nlp.bots.application.BotType;
import com.zlabs.nlp.bots.application.zsheets.helper.SheetCodeGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class NLBot {

    private static final Map<String, String> OPERATION_WORDS = new LinkedHashMap<>();
    static {
        for (String word : Arrays.asList("sum", "total")) OPERATION_WORDS.put(word, "SUM");
        for (String word : Arrays.asList("average", "avg", "mean")) OPERATION_WORDS.put(word, "AVERAGE");
        for (String word : Arrays.asList("count", "how many", "number of")) OPERATION_WORDS.put(word, "COUNT");
        for (String word : Arrays.asList("maximum", "max", "highest")) OPERATION_WORDS.put(word, "MAXIMUM");
        for (String word : Arrays.asList("minimum", "min", "lowest")) OPERATION_WORDS.put(word, "MINIMUM");
        OPERATION_WORDS.put("median", "MEDIAN");
        for (String word : Arrays.asList("distinct", "unique")) OPERATION_WORDS.put(word, "DISTINCT");
        for (String word : Arrays.asList("top", "bottom")) OPERATION_WORDS.put(word, word.toUpperCase(Locale.ROOT));
        OPERATION_WORDS.put("correlation", "CORR");
    }
    private static final List<String> CHART_TYPES = Arrays.asList("COLUMN", "BAR", "AREA", "PIE", "HISTOGRAM", "FUNNEL", "LINE", "PARETO", "SCATTER");
    private static final Pattern DATE_PART = Pattern.compile("\\b(?:by|per)\\s+(year|quarter|month|week|day)\\b");
    private static final Pattern LIMIT = Pattern.compile("\\b(?:top|bottom)\\s+(\\d+)\\b");
    private static final String COMPARATOR = "\\s*(>=|<=|!=|=|>|<|is not|is)\\s*";

    private final List<String> headers;
    private SheetCodeGenerator helper;
    private boolean hasDate;
    private List<String> dateColumn = new ArrayList<>();

    private NLBot(String botCode) {
        headers = new ArrayList<>(JSONObject.fromObject(botCode).keySet());
    }

    public void setHelper(SheetCodeGenerator helper) {
        this.helper = helper;
    }

    public void setHasDate(boolean hasDate) {
        this.hasDate = hasDate;
    }

    public void setDateColumn(List<String> dateColumn) {
        this.dateColumn = dateColumn;
    }

    /**
     * The questions about one header, as a JSON array of strings.
     */
    public JSONArray withRecommendations(String header) {
        return JSONArray.fromObject(helper.getBestRecommendations(Integer.MAX_VALUE).stream()
                .filter(question -> question.contains(header)).collect(Collectors.toList()));
    }

    public String answer(String user, String query) {
        String asked = " " + query.replaceAll("\\s+", " ").trim() + " ";
        String text = asked.toLowerCase(Locale.ROOT);
        JSONArray operations = new JSONArray(), groupBy = new JSONArray(), where = new JSONArray(), columns = new JSONArray();
        JSONObject other = new JSONObject(), response = new JSONObject();
        List<String> phrases = new ArrayList<>(), conditionPhrases = new ArrayList<>();
        String headerAlternatives = headers.stream().sorted(Comparator.comparingInt(String::length).reversed())
                .map(header -> Pattern.quote(header.toLowerCase(Locale.ROOT))).collect(Collectors.joining("|"));
        if (headers.isEmpty()) {
            headerAlternatives = "(?!)";
        }
        Matcher conditions = Pattern.compile("\\b(?:where|with) (?:the )?(" + headerAlternatives + ")" + COMPARATOR
                + "(.+?)(?= and | by | per | $)").matcher(text);
        while (conditions.find()) {
            String comp = conditions.group(2).equals("is") ? "=" : conditions.group(2).equals("is not") ? "!=" : conditions.group(2);
            String value = asked.substring(conditions.start(3), conditions.end(3)).replaceAll("^[\"']|[\"']$", "");
            JSONObject condition = new JSONObject();
            condition.put("column", headerOf(conditions.group(1)));
            condition.put("comp", comp);
            condition.put("value", value);
            where.add(condition);
            conditionPhrases.add("where " + headerOf(conditions.group(1)) + " " + comp + " " + value);
            text = text.replace(conditions.group(), " ");
        }
        Matcher limit = LIMIT.matcher(text);
        if (limit.find()) {
            other.put("limit", Integer.parseInt(limit.group(1)));
        }
        Matcher datePart = DATE_PART.matcher(text);
        String dateGroup = datePart.find() && hasDate ? datePart.group(1) : null;
        Matcher mentions = Pattern.compile("(?<=\\W)(" + headerAlternatives + ")(?=\\W)").matcher(text);
        int previousEnd = 0;
        List<String> previousOperations = new ArrayList<>();
        String dateHeader = null;
        while (mentions.find()) {
            String header = headerOf(mentions.group(1));
            String gap = text.substring(previousEnd, mentions.start());
            previousEnd = mentions.end();
            List<String> found = new ArrayList<>();
            OPERATION_WORDS.forEach((word, type) -> {
                if (Pattern.compile("\\b" + word + "\\b").matcher(gap).find() && !found.contains(type)) {
                    found.add(type);
                }
            });
            if (found.contains("COUNT") && found.remove("DISTINCT")) {
                found.set(found.indexOf("COUNT"), "COUNTDISTINCT");
            }
            if (found.isEmpty() && gap.trim().matches("and|,|&") && !previousOperations.isEmpty()) {
                found.addAll(previousOperations);
            }
            if (dateColumn.contains(header)) {
                dateHeader = header;
            }
            if (gap.matches(".*\\b(by|per) $")) {
                groupBy.add(header);
                phrases.add("by " + header);
            } else if (!found.isEmpty()) {
                for (String type : found) {
                    JSONObject operation = new JSONObject();
                    operation.put("type", type);
                    operation.put("on", header);
                    operations.add(operation);
                    phrases.add(type.charAt(0) + type.substring(1).toLowerCase(Locale.ROOT) + " of " + header);
                }
            } else if (!(dateGroup != null && dateColumn.contains(header))) {
                columns.add(header);
                phrases.add(header);
            }
            previousOperations = found;
        }
        if (dateGroup != null) {
            JSONObject time = new JSONObject();
            time.put("type", "groupby");
            time.put("values", JSONArray.fromObject("[{\"value\":\"" + dateGroup + "\"}]"));
            response.put("time", time);
            response.put("datecolumn", dateHeader != null ? dateHeader : dateColumn.get(0));
            other.put("dategroupby", true);
            phrases.add("by " + dateGroup);
        }
        if (!groupBy.isEmpty()) {
            other.put("groupBy", true);
        }
        if (!where.isEmpty()) {
            other.put("where", true);
        }
        if (text.matches(".*\\b(compare|vs|versus)\\b.*")) {
            other.put("compare", true);
        }
        for (String chartType : CHART_TYPES) {
            if (text.contains(" " + chartType.toLowerCase(Locale.ROOT) + " ")) {
                other.put("chartType", chartType);
            }
        }
        if (other.has("chartType") || text.matches(".*\\b(chart|plot|graph)\\b.*")) {
            other.put("chart", true);
        }
        response.put("operations", operations);
        response.put("groupBy", groupBy);
        response.put("where", where);
        response.put("columns", columns);
        response.put("other", other);
        JSONObject naturalString = new JSONObject();
        phrases.addAll(conditionPhrases);
        String restated = String.join(" ", phrases);
        naturalString.put("naturalString", restated.isEmpty() ? restated : Character.toUpperCase(restated.charAt(0)) + restated.substring(1));
        response.put("naturalString", naturalString);
        return response.toString();
    }

    private String headerOf(String lowerCase) {
        return headers.stream().filter(header -> header.equalsIgnoreCase(lowerCase)).findFirst().orElse(lowerCase);
    }

    public static class BotBuilder {
        private String botCode = "{}";

        public BotBuilder setBotName(String botName) {
            return this;
        }

        public BotBuilder setBotType(BotType botType) {
            return this;
        }

        public BotBuilder setBotCode(String botCode) {
            this.botCode = botCode;
            return this;
        }

        public BotBuilder setMinDate(Date minDate) {
            return this;
        }

        public BotBuilder setMaxDate(Date maxDate) {
            return this;
        }

        public NLBot build() {
            return new NLBot(botCode);
        }
    }
}
