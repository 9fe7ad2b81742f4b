/*
 * Runs the whole insight pipeline from the command line over a CSV file. main parses the options
 * and turns each CSV field into a typed ZiaContentVO through toCell. It then builds a ZiaParams, a
 * ZiaTableDataHolderImpl and a ZiaHolder, and every task shares that holder. The tasks run one
 * after another on it, and each printout reads what they left on its response and NL helpers.
 * Sheet labels become 0-based ZiaRange objects through toRanges and toPosition, and table
 * intelligence runs only when more than one range is given.
 */
package com.zoho.sheet.zia2.example;

import com.zoho.sheet.zia2.intelligence.tableintelligence.ZiaTableIntelligence;
import com.zoho.sheet.zia2.interfaceImpl.ZiaDecisionHelperImpl;
import com.zoho.sheet.zia2.interfaceImpl.ZiaTableDataHolderImpl;
import com.zoho.sheet.zia2.interfaceImpl.ZiaTablePropertiesImpl;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaBotRecommendation;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaInsightDecision;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaInsightDecisionPreProcess;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.query.ZiaQueryResponder;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.query.ZiaQueryResponseParser;
import com.zoho.sheet.zia2.interfaceImpl.taskimpl.ZiaConversionInsights;
import com.zoho.sheet.zia2.interfaceImpl.taskimpl.ZiaInsightSegregation;
import com.zoho.sheet.zia2.interfaces.ZiaTableProperties;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaParams;
import com.zoho.sheet.zia2.utils.ZiaQueryUtils;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.ZiaTimestamp;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Plays the spreadsheet server's part: reads a CSV into typed cells, hands the table to the module
 * and prints what every job gives.
 * Usage: ZiaExample file.csv [--ranges A1:C9;E1:G9] [--checkbox A2:A9] [--dropdown B2:B9] [--query "..."]
 */
public class ZiaExample {

    public static void main(String[] args) throws Exception {
        // Options are read as flag and value pairs after the file name; a last flag with no value
        // is dropped, and a repeated flag keeps its last value.
        Map<String, String> options = new HashMap<>();
        for (int i = 1; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        List<List<ZiaContentVO>> cells = new ArrayList<>();
        int colSize = 0;
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            List<ZiaContentVO> row = new ArrayList<>();
            // The limit -1 keeps trailing empty fields, so "a,b," gives three cells with the last
            // one blank; a comma inside quotes still splits the field.
            for (String field : line.split(",", -1)) {
                row.add(toCell(field.trim()));
            }
            // colSize is the widest row, since rows can differ in length; shorter rows stay short
            // and read as blank past their end.
            colSize = Math.max(colSize, row.size());
            cells.add(row);
        }
        // Without --ranges, one range runs from A1 to the cell that getBottomRight gives for a
        // range ending at the last row and the widest column, so the whole file is one table with
        // its first row as header.
        List<ZiaRange> tableRanges = toRanges(options.getOrDefault("--ranges", "A1:" + new ZiaRange(0, colSize - 1, cells.size() - 1, colSize - 1).getBottomRight()));

        ZiaParams params = new ZiaParams();
        params.setTableRanges(tableRanges);
        params.setHolderID("example");
        params.setUserQuery(options.get("--query"));
        ZiaHolder holder = new ZiaHolder(params);
        ZiaTableDataHolderImpl tableDataHolder = new ZiaTableDataHolderImpl(tableRanges, cells);
        holder.setTableDataHolder(tableDataHolder);
        // The conversion holder is given a copy of the column list and the content row count, so
        // the table data holder must be built first.
        holder.setConversionHolder(new ConversionHolder(new ArrayList<>(tableDataHolder.getAllColumnDataHolders()), tableDataHolder.getRowSize()));
        // An absent --checkbox or --dropdown gives an empty string, which toRanges turns into an
        // empty list.
        holder.setDecisionHelper(new ZiaDecisionHelperImpl(toRanges(options.getOrDefault("--checkbox", "")), toRanges(options.getOrDefault("--dropdown", ""))));

        // Conversion insights run before the insight tasks, and the insight tasks then run in this
        // order on the same holder; only their combined results are printed.
        new ZiaConversionInsights(holder).run();
        System.out.println("== Conversion suggestions\n" + JSONObject.fromObject(holder.getResponseHelper().getConversionSuggestions()).toString(2));

        new ZiaBotRecommendation(holder).run();
        new ZiaInsightDecisionPreProcess(holder).run();
        new ZiaInsightDecision(holder).run();
        new ZiaInsightSegregation(holder).run();
        System.out.println("== Insight suggestions");
        // Walking the enum values prints the groups in enum order, and a type with no suggestions
        // gets an empty list instead of null.
        for (ZiaConstants.RecommendationType type : ZiaConstants.RecommendationType.values()) {
            for (InsightSuggestion suggestion : holder.getResponseHelper().getInsightSuggestions().getOrDefault(type, new ArrayList<>())) {
                System.out.println(type + " | " + suggestion.getTitle() + " | " + suggestion.getWeightage() + " | " + suggestion.getMeta());
            }
        }

        System.out.println("== Suggested questions\n" + holder.getNlHelper().getRecommendation(5));
        // Questions are asked about the header of the first range's first column.
        String firstHeader = tableDataHolder.getHeaderNameOfColumn(tableRanges.get(0).getStartColIndex());
        System.out.println("== Questions about " + firstHeader + "\n" + holder.getNlHelper().getSelectColQueries(firstHeader));

        // The query tasks run only with --query, since the query set on params is null otherwise.
        if (options.containsKey("--query")) {
            new ZiaQueryResponder(holder).run();
            new ZiaQueryResponseParser(holder).run();
            System.out.println("== Answers to: " + params.getUserQuery());
            holder.getResponseHelper().getQuerySuggestions().forEach((type, suggestions) -> suggestions.forEach(suggestion -> {
                System.out.println(type + " | " + suggestion.getTitle() + " | columns " + suggestion.getCategoricalColumns()
                        + " values " + suggestion.getValueColumns() + " | " + suggestion.getAggregatedOperation());
                if (type == ZiaConstants.RecommendationType.CHART) {
                    System.out.println("  " + suggestion.getMeta());
                } else if (type == ZiaConstants.RecommendationType.FORMULA) {
                    // For a FORMULA answer, the meta data's "where" entry must be a JSON array of
                    // condition objects, and each one becomes a criteria string against the table.
                    for (Object condition : (JSONArray) suggestion.getMetaData().get("where")) {
                        System.out.println("  criteria " + ZiaQueryUtils.mapConditionToFormulaString((JSONObject) condition, tableDataHolder));
                    }
                }
            }));
        }

        // Table intelligence compares ranges with each other, so it is skipped for a single range;
        // its properties are built from the raw cells, not from the table data holder.
        if (tableRanges.size() > 1) {
            List<ZiaTableProperties> tables = new ArrayList<>();
            tableRanges.forEach(range -> tables.add(new ZiaTablePropertiesImpl(range, cells)));
            ZiaTableIntelligence intelligence = new ZiaTableIntelligence(tables);
            intelligence.applyIntelligence();
            ZiaTableIntelligence.ZiaTableIntelligenceResult result = intelligence.getResult();
            System.out.println("== Table intelligence\nseries " + result.getSeriesIn() + ", label " + result.getLabelBy()
                    + ", appending " + result.getAppendingWay() + ", confidence " + result.getAppendingConfidence());
        }

        System.out.println("== Timelines");
        for (ZiaTimestamp timestamp : holder.getMainTaskTimeLine()) {
            System.out.println("task " + timestamp.getName() + " " + timestamp.getTT() + " ms");
        }
        for (ZiaTimestamp timestamp : holder.getSubTaskTimeLine()) {
            System.out.println("subtask " + timestamp.getName() + " " + timestamp.getTT() + " ms");
        }
    }

    /**
     * Patterns are tried in order: blank, plain number, percentage, yyyy-mm-dd date, hh:mm time,
     * then text. A match keeps the text as display value and stores a normalized value. "7" gives
     * FLOAT "7.0", "25%" gives PERCENTAGE "0.25" and "09:30" gives TIME 34200000 milliseconds. A
     * date gives the epoch milliseconds of its midnight in UTC. "1e5", "9:30" and "$4" match none
     * of these and become STRING.
     */
    private static ZiaContentVO toCell(String text) {
        if (text.isEmpty()) {
            return null;
        } else if (text.matches("-?\\d+(\\.\\d+)?")) {
            return new ZiaContentVO(ZiaContentVO.Type.FLOAT, text, Double.toString(Double.parseDouble(text)));
        } else if (text.matches("-?\\d+(\\.\\d+)?%")) {
            return new ZiaContentVO(ZiaContentVO.Type.PERCENTAGE, text, Double.toString(Double.parseDouble(text.replace("%", "")) / 100));
        } else if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return new ZiaContentVO(ZiaContentVO.Type.DATE, text, Long.toString(LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()));
        } else if (text.matches("\\d{2}:\\d{2}")) {
            return new ZiaContentVO(ZiaContentVO.Type.TIME, text, Long.toString(LocalTime.parse(text).toSecondOfDay() * 1000L));
        }
        return new ZiaContentVO(ZiaContentVO.Type.STRING, text, text);
    }

    /**
     * "A1:C9;E1:G9" to ranges, 0-based.
     */
    private static List<ZiaRange> toRanges(String text) {
        List<ZiaRange> ranges = new ArrayList<>();
        for (String label : text.split(";")) {
            if (!label.isEmpty()) {
                // Each label must hold a colon; both ends are upper-cased so "a1:c9" reads like
                // "A1:C9", and toPosition gives the row before the column.
                int[] start = toPosition(label.split(":")[0].toUpperCase()), end = toPosition(label.split(":")[1].toUpperCase());
                ranges.add(new ZiaRange(start[0], start[1], end[0], end[1]));
            }
        }
        return ranges;
    }

    private static int[] toPosition(String label) {
        int col = 0, i = 0;
        // Letters are read as base-26 digits with A as 1, so "AB12" gives 1 * 26 + 2 = 28 for the
        // column; the method then returns row 11 and column 27.
        for (; Character.isLetter(label.charAt(i)); i++) {
            col = col * 26 + label.charAt(i) - 'A' + 1;
        }
        return new int[]{Integer.parseInt(label.substring(i)) - 1, col - 1};
    }
}
