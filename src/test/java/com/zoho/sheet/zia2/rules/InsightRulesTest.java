/*
 * Runs the insight rules on small generated tables. Each test builds rows with ZiaTestTables, runs
 * the insight job or some of its stages, and checks the suggestions' titles, zero-based column
 * indices and meta. Other tests call ZiaInsightUtils and the combination and suggestion beans
 * directly. These fix how pairs hash, how many wrong rows a year column may hold, and which date
 * grouping a span gets. Every test builds its own rows, so no state is shared between tests.
 */
package com.zoho.sheet.zia2.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.sheet.zia2.ZiaTestTables;
import com.zoho.sheet.zia2.deciders.FallbackModel;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaBotRecommendation;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights.ZiaInsightDecisionPreProcess;
import com.zoho.sheet.zia2.jobs.InsightJobTest;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaConstants.RecommendationType;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaInsightUtils;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightSuggestion;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

public class InsightRulesTest {

    /**
     * Builds a holder from the rows, with null as the second argument, and runs the whole insight
     * job on it; only the suggestions filed under the given type are kept.
     */
    private static List<InsightSuggestion> insights(List<String> rows, RecommendationType type) {
        return InsightJobTest.insights(ZiaTestTables.holder(ZiaTestTables.cells(rows), null)).get(type);
    }

    private static Date date(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay().toInstant(ZoneOffset.UTC));
    }

    @Test
    public void twoCategoriesLateInTheSheetChartTogether() {
        // The table starts at column M, so its category columns' indices are past the unique-value
        // limit that their counts are held to.
        String lead = ",".repeat(12);
        List<Object> regions = new ArrayList<>(), channels = new ArrayList<>(), units = new ArrayList<>(), revenue = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // Only the first column's values carry the twelve empty fields, which shifts each row
            // once; Region lands at index 12, Channel at 13, Units at 14 and Revenue at 15, as the
            // assertions below expect.
            regions.add(lead + (i % 2 == 0 ? "East" : "West"));
            channels.add(i % 4 < 2 ? "Web" : "Shop");
            // Units run 1 to 11 from (i * 7) % 11 + 1, but every ninth row gets +30 in place of
            // +1; row 9 gives 63 % 11 + 30 = 38.
            units.add((i * 7) % 11 + (i % 9 == 0 ? 30 : 1));
            // Every eighth row gets a +400 spike and odd rows get +50; row 0 gives 400 and row 1
            // gives 130 + 5 + 50 = 185.
            revenue.add((i * 13) % 17 * 10 + (i % 8 == 0 ? 400 : 5) + (i % 2) * 50);
        }
        List<InsightSuggestion> mixed = insights(ZiaTestTables.columns(lead + "Region,Channel,Units,Revenue", regions, channels, units, revenue), RecommendationType.MIXED);
        InsightSuggestion both = mixed.stream().filter(suggestion -> suggestion.getTitle().equals("Sum of Revenue by Channel, Region")).findFirst().orElseThrow();
        // Channel, index 13, comes before Region, index 12, following the title's order rather
        // than the sheet's.
        assertEquals(List.of(13, 12), both.getCategoricalColumns());
        assertEquals(List.of(15), both.getValueColumns());
    }

    @Test
    public void aCategoryPairIsSuggestedOnce() {
        List<Object> teams = new ArrayList<>(), players = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // A player (i % 10) meets two different teams, because i and i + 10 differ by 2 modulo
            // 4.
            teams.add("T" + (i % 4));
            players.add("P" + (i % 10));
        }
        List<InsightSuggestion> charts = insights(ZiaTestTables.columns("Team,Player", teams, players), RecommendationType.CHART);
        // Only one chart is expected for the pair, not one for each order of Team and Player.
        assertEquals(List.of("Count of Player by Team"), charts.stream().map(InsightSuggestion::getTitle).collect(Collectors.toList()));
        assertEquals("COUNT_DISTINCT", charts.get(0).getMeta().getString("aggregation"));
    }

    @Test
    public void uniqueCategoriesWithOneNumberGetNoEmptyChart() {
        List<Object> names = new ArrayList<>(), codes = new ArrayList<>(), scores = new ArrayList<>();
        // Both categories are all-unique. Codes come from (i * 7) % 12, which hits each of 0 to 11
        // once because 7 and 12 share no factor; row 1 gives C7 and row 2 gives C2.
        for (int i = 0; i < 12; i++) {
            names.add("Name" + i);
            codes.add("C" + (i * 7) % 12);
            scores.add(Math.round(Math.pow(1.6, (i * 5) % 12)));
        }
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(ZiaTestTables.columns("Name,Code,Score", names, codes, scores)), null);
        // Both stages run before the override below, so put replaces whatever categorical list
        // they left, and FallbackModel then reads the override.
        new ZiaBotRecommendation(holder).run();
        new ZiaInsightDecisionPreProcess(holder).run();
        // The stand-in analyser skips all-unique categories; this recommends them as one that keeps
        // them would.
        holder.getInsightDecisionHolder().getRecommendedColumns().put(ZiaConstants.ColumnType.CATEGORICAL, new ArrayList<>(List.of("Name", "Code")));
        new FallbackModel().analyze(holder);
        List<InsightSuggestion> catNum = holder.getInsightDecisionHolder().getCatNumSuggestions();
        // Only one cat-num suggestion is expected in all, on column 2 (Score), even though two
        // categories were recommended.
        assertEquals(List.of(List.of(2)), catNum.stream().map(InsightSuggestion::getValueColumns).collect(Collectors.toList()));
    }

    @Test
    public void equalPairsAndSuggestionsHashAlike() {
        // The same column pair given in either order must be equal and hash alike.
        assertEquals(1, new HashSet<>(List.of(new ZiaCombinationVO(2, 5, "A", "B", 0.5), new ZiaCombinationVO(5, 2, "B", "A", 0.5))).size());
        InsightSuggestion first = new InsightSuggestion(), second = new InsightSuggestion();
        first.getValueColumns().addAll(List.of(1, 2));
        second.getValueColumns().addAll(List.of(2, 1));
        // Value columns [1, 2] and [2, 1] must also make equal suggestions.
        assertEquals(1, new HashSet<>(List.of(first, second)).size());
    }

    @Test
    public void aLoneNumberBesideADateGetsAHistogram() {
        List<Object> days = new ArrayList<>(), sales = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            days.add(LocalDate.of(2024, 1, 1).plusDays(i));
            // Row 6 gives 42 % 13 + 40 = 43.
            sales.add((i * 7) % 13 + (i % 6 == 0 ? 40 : 0));
        }
        List<InsightSuggestion> charts = insights(ZiaTestTables.columns("Day,Sales", days, sales), RecommendationType.CHART);
        assertTrue(charts.stream().anyMatch(chart -> chart.getTitle().equals("Histogram of Sales")));
    }

    @Test
    public void numberPairsRankByStrengthWhateverTheSign() {
        List<Object> x = new ArrayList<>(), y = new ArrayList<>(), z = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            double v = Math.pow(1.15, i % 17) + (i % 5);
            x.add(String.format("%.2f", v));
            y.add(String.format("%.2f", 100 - 2 * v + (i % 3)));
            z.add(String.format("%.2f", (i % 7) * 2 + Math.pow(1.3, i % 17)));
        }
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(ZiaTestTables.columns("X,Y,Z", x, y, z)), null);
        InsightJobTest.insights(holder);
        List<ZiaCombinationVO> pairs = holder.getInsightDecisionHolder().getInsightCombinationMap().get(ZiaConstants.InsightCombination.NUM_TO_NUM);
        assertEquals(3, pairs.size());
        // The X–Y pair is built as 100 - 2X plus small noise. Its strong negative value must still
        // rank first, so ordering goes by size and not by signed value.
        assertTrue(pairs.get(0).getCorrelationValue() < -0.9);
        for (int i = 1; i < pairs.size(); i++) {
            assertTrue(pairs.get(i - 1).getAbsCorrelationValue() >= pairs.get(i).getAbsCorrelationValue());
        }
    }

    @Test
    public void aCombinedDateChartHoldsAtMostFourSeries() {
        List<List<?>> columns = new ArrayList<>();
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            days.add(LocalDate.of(2024, 1, 1).plusDays(i == 7 ? 8 : i));
        }
        columns.add(days);
        for (int k = 0; k < 9; k++) {
            List<Object> column = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                // Row i of column k is 100k + (1.5 + 0.1k)^((i * (k + 3)) % 8). For B (k = 1) the
                // exponent is only 0 or 4, so B swings between 101.00 and 106.55. For F (k = 5)
                // the exponent is always 0, so F stays at 501.00.
                column.add(String.format("%.2f", 100 * k + Math.pow(1.5 + 0.1 * k, (i * (k + 3)) % 8)));
            }
            columns.add(column);
        }
        List<InsightSuggestion> charts = insights(ZiaTestTables.columns("Day,A,B,C,D,E,F,G,H,I", columns.toArray(new List<?>[0])), RecommendationType.CHART);
        InsightSuggestion combined = charts.stream().filter(chart -> chart.getValueColumns().size() > 2).findFirst().orElseThrow();
        // Four series at most: columns 1, 3, 4 and 5, that is A, C, D and E.
        assertEquals(List.of(1, 3, 4, 5), combined.getValueColumns());
        assertEquals("NONE", combined.getMeta().getJSONObject("axisColumn").getString("aggregation"));
    }

    @Test
    public void yearColumnsTolerateATenthOfTheRowsWrong() {
        Map<String, Set<Integer>> fewRows = new HashMap<>();
        // Five rows, all holding 2021.0, are expected to fail.
        fewRows.put("2021.0", Set.of(0, 1, 2, 3, 4));
        assertFalse(ZiaInsightUtils.checkYearColumns(5, 10, fewRows));

        Map<String, Set<Integer>> manyRows = new HashMap<>();
        // 950 of 1000 rows hold 2020.0 and 50 hold text, so 5 percent are wrong and the check
        // passes.
        manyRows.put("2020.0", IntStream.range(0, 950).boxed().collect(Collectors.toSet()));
        manyRows.put("abc", IntStream.range(950, 1000).boxed().collect(Collectors.toSet()));
        assertTrue(ZiaInsightUtils.checkYearColumns(1000, 10, manyRows));
        // The year entry still covers rows 0 to 949, so the two sets overlap. Now 150 of 1000 rows
        // (15 percent) hold text, which is over a tenth, and the check fails.
        manyRows.put("abc", IntStream.range(850, 1000).boxed().collect(Collectors.toSet()));
        assertFalse(ZiaInsightUtils.checkYearColumns(1000, 10, manyRows));
    }

    @Test
    public void dateGroupingCountsTheMonthsAcrossYears() {
        // Counting both ends, the spans are: December 2022 to January 2023 is two months and gives
        // MONTH; June 2022 to May 2023 is twelve and gives QUARTER; March to May 2022 is three and
        // gives MONTH; March 2020 to May 2022 is 27 and gives YEAR.
        assertEquals(ZiaConstants.ZiaDateAggregationType.MONTH, ZiaInsightUtils.getChartGrouping(date(2022, 12, 15), date(2023, 1, 10)));
        assertEquals(ZiaConstants.ZiaDateAggregationType.QUARTER, ZiaInsightUtils.getChartGrouping(date(2022, 6, 1), date(2023, 5, 31)));
        assertEquals(ZiaConstants.ZiaDateAggregationType.MONTH, ZiaInsightUtils.getChartGrouping(date(2022, 3, 1), date(2022, 5, 31)));
        assertEquals(ZiaConstants.ZiaDateAggregationType.YEAR, ZiaInsightUtils.getChartGrouping(date(2020, 3, 1), date(2022, 5, 31)));
    }
}
