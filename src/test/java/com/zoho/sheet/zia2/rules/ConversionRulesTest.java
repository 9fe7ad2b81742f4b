package com.zoho.sheet.zia2.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.sheet.zia2.ZiaTestTables;
import com.zoho.sheet.zia2.conversionResponse.ConditionalFormatResponse;
import com.zoho.sheet.zia2.conversionResponse.RowIDResponse;
import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.conversion.ConversionPreprocess;
import com.zoho.sheet.zia2.interfaceImpl.taskimpl.ZiaConversionInsights;
import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;
import org.junit.jupiter.api.Test;

public class ConversionRulesTest {

    private static List<Object> repeat(Object value, int times) {
        return Collections.nCopies(times, value);
    }

    private static List<Object> join(List<?>... parts) {
        List<Object> joined = new ArrayList<>();
        for (List<?> part : parts) {
            joined.addAll(part);
        }
        return joined;
    }

    private static Map<String, Object> convert(List<String> rows) {
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(rows), null);
        new ZiaConversionInsights(holder).run();
        return holder.getResponseHelper().getConversionSuggestions();
    }

    /**
     * Each suggestion under the key as "subType column formula".
     */
    @SuppressWarnings("unchecked")
    private static List<String> describe(Map<String, Object> suggestions, String key) {
        return ((List<JSONObject>) suggestions.get(key)).stream()
                .map(json -> json.optString("subType") + " " + json.getString("columnName") + " " + json.opt("formula"))
                .collect(Collectors.toList());
    }

    @Test
    public void outlierThresholdsRoundTowardTheOutliersOnBothSides() {
        List<Object> teams = new ArrayList<>(), other = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            teams.add("T" + (i % 4));
            other.add(100 + (i * 7) % 10 + (i % 9 == 0 ? 4 : 0));
        }
        List<Object> low = join(List.of(5, 31, 32, 33, 36), repeat(50, 15), repeat(60, 20));
        List<Object> high = join(List.of(95, 69, 68, 67, 64), repeat(50, 15), repeat(40, 20));
        assertTrue(describe(convert(ZiaTestTables.columns("Team,Low,Other", teams, low, other)), "CLASSICCF").contains("rowOutlier Low $B2 <= 40"));
        assertTrue(describe(convert(ZiaTestTables.columns("Team,High,Other", teams, high, other)), "CLASSICCF").contains("rowOutlier High $B2 >= 60"));
    }

    @Test
    public void manyMildOutliersAreCutAtTheOuterFence() {
        List<Object> teams = new ArrayList<>(), load = new ArrayList<>(), other = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            teams.add("T" + (i % 4));
            // Six rows at 35 lie past the inner fence (15% with the two at 100), two past the outer
            // one (5%).
            load.add(i % 20 == 7 ? 100 : i % 7 == 3 ? 35 : 10 + (i * 3) % 11);
            other.add(100 + (i * 7) % 10 + (i % 9 == 0 ? 4 : 0));
        }
        assertTrue(describe(convert(ZiaTestTables.columns("Team,Load,Other", teams, load, other)), "CLASSICCF").contains("rowOutlier Load $B2 >= 50"));
    }

    @Test
    public void topAndBottomFormatsTakeAColumnOfFewerThanFiveValues() {
        int[] score = {1, 4, 1, 2, 4, 4, 2, 4, 4, 4, 1, 4, 3, 3, 1, 3, 4, 2, 4, 3, 4, 3, 3, 4, 4, 4, 2, 4, 4, 4, 3, 2, 4, 3, 4, 4, 4, 4, 1, 2};
        List<Object> teams = new ArrayList<>(), scores = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            teams.add("T" + (i % 4));
            scores.add(score[i]);
        }
        assertTrue(describe(convert(ZiaTestTables.columns("Team,Score", teams, scores)), "CLASSICCF").contains("misc Score B2 >=  LARGE($B$2:$B$41;5)"));
    }

    @Test
    public void oneDateColumnServesTheTimeSeriesOfManyNumberColumns() {
        List<List<?>> columns = new ArrayList<>();
        List<Object> days = new ArrayList<>();
        StringBuilder headers = new StringBuilder("Order Date");
        for (int i = 0; i < 30; i++) {
            days.add(LocalDate.of(2024, 1, 1).plusDays(i));
        }
        columns.add(days);
        for (int k = 0; k < 13; k++) {
            List<Object> column = new ArrayList<>();
            for (int i = 0; i < 30; i++) {
                column.add((i * (k + 3)) % 17 + k * 10);
            }
            columns.add(column);
            headers.append(",N").append(k);
        }
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(ZiaTestTables.columns(headers.toString(), columns.toArray(new List<?>[0]))), null);
        new ZiaConversionInsights(holder).run();
        assertTrue(describe(holder.getResponseHelper().getConversionSuggestions(), "CLASSICCF").stream().anyMatch(format -> format.startsWith("timeSeries ")));
        assertTrue(holder.getSubTaskTimeLine().stream().anyMatch(time -> time.getName().equals("timeSeriesFormat")));
    }

    @Test
    public void categoryFormatsNeedAnEvenSpread() {
        List<Object> even = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            even.add("E" + (i % 3));
        }
        List<Object> uneven = join(repeat("Open", 36), repeat("Hold", 2), repeat("Shut", 2));
        List<String> formats = describe(convert(ZiaTestTables.columns("Status,Kind", uneven, even)), "CLASSICCF");
        assertEquals(1, formats.size());
        assertTrue(formats.get(0).startsWith("cfSpecial Kind "));
    }

    @Test
    public void aColumnFormattedOnceIsNotFormattedAgain() {
        Map<String, Object> suggestions = convert(ZiaTestTables.columns("Store,Sales",
                List.of("a", "b", "c", "d", "e", "a", "b", "c", "d", "e"), List.of(10, 30, 20, 40, 25, 45, 15, 35, 50, 22)));
        assertEquals(List.of("dataBar Sales null"), describe(suggestions, "DATABAR"));
        assertEquals(List.of(), describe(suggestions, "ICONSET"));

        List<Object> stores = new ArrayList<>(), scores = new ArrayList<>(), other = new ArrayList<>();
        int[] score = {80, 82, 85, 83, 87, 90, 88, 92, 95, 93, 97, 100, 96, 98, 91, 94};
        for (int i = 0; i < 16; i++) {
            stores.add("S" + (i % 4));
            scores.add(score[i]);
            other.add(i % 5 == 0 ? 40 : i % 3);
        }
        suggestions = convert(ZiaTestTables.columns("Store,Score,Other", stores, scores, other));
        assertEquals(List.of("colorScale Score null"), describe(suggestions, "COLORSCALE"));
        assertEquals(List.of(), describe(suggestions, "ICONSET"));
    }

    @Test
    public void numericFormulasIncludeTheThreshold() {
        ZiaRange column = new ZiaRange(1, 1, 9, 1);
        JSONObject atLeast = new ConditionalFormatResponse("Sales", 1, column, List.of(column), "ANY_VALUE", 3, "10", "cfNumerical", true, column).applyResponse();
        assertEquals("[\"AND ($B2>=10;TYPE($B2)=1)\"]", atLeast.getString("formula"));
        JSONObject atMost = new ConditionalFormatResponse("Sales", 1, column, List.of(column), "ANY_VALUE", 4, "10", "cfNumerical", true, column).applyResponse();
        assertEquals("[\"AND ($B2<=10;TYPE($B2)=1)\"]", atMost.getString("formula"));
    }

    @Test
    public void aQuoteInARepeatedValueIsDoubled() {
        ZiaRange column = new ZiaRange(1, 1, 9, 1);
        JSONObject rowId = new RowIDResponse("Code", 1, column, List.of(column), List.of("5\" pipe"), "FORMULA", -1, column).applyResponse();
        assertEquals("OR ( $B2 =\"5\"\" pipe\"; )", rowId.getString("formula"));
    }

    @Test
    public void theMaximumLandsInTheLastBin() {
        List<ArrayList<Double>> bins = ConversionUtils.binningHelper(new ArrayList<>(List.of(0.9, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8)), 4);
        assertEquals(List.of(0.2, 0.3), bins.get(0));
        assertEquals(List.of(0.8, 0.9), bins.get(3));
        assertEquals(8, bins.stream().mapToInt(List::size).sum());
    }

    @Test
    public void blanksAreFilledWithTheAverageOfTheCellsPresent() {
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(List.of("Sales,Cost", "10,3", "20,1", ",4", "30,1", "40,5")), null);
        new ConversionPreprocess().analyze(holder);
        assertEquals(List.of(10.0, 20.0, 25.0, 30.0, 40.0), ConversionUtils.retrieveColumnValues(holder.getTableDataHolder().getColumnDataHolderByIndex(0)));
    }
}
