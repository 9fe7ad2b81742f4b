/*
 * Checks the statistics helpers against hand-computed results: skewness, percentiles of unsorted
 * data, and Pearson correlation between table columns with a ranking per column.
 */
package com.zoho.sheet.zia2.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zoho.sheet.zia2.ZiaTestTables;
import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.statistics.Stats;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class StatsTest {

    @Test
    public void skewnessAndPercentiles() {
        assertEquals(0.0, Stats.findSkewness(new double[]{1, 2, 3, 4, 5}), 1e-12);
        // Flat input and two-value input are both expected to give 0.
        assertEquals(0.0, Stats.findSkewness(new double[]{7, 7, 7, 7}), 1e-12);
        assertEquals(0.0, Stats.findSkewness(new double[]{1, 9}), 1e-12);
        // Mean 3, m2 = 66 / 6 = 11, m3 = 312 / 6 = 52
        assertEquals(52 / Math.pow(11, 1.5), Stats.findSkewness(new double[]{1, 1, 1, 1, 10, 4}), 1e-9);
        assertEquals(-Stats.findSkewness(new double[]{1, 2, 10}), Stats.findSkewness(new double[]{-1, -2, -10}), 1e-12);

        double[] unsorted = {40, 10, 30, 20};
        // Sorted, the data is 10, 20, 30, 40. The 25th percentile sits at position 0.25 × 3 =
        // 0.75, a quarter of the way from 10 to 20, which gives 17.5; the 75th sits at 2.25, which
        // gives 32.5.
        assertEquals(17.5, Stats.findInterQuartileRange(unsorted, 25.0), 1e-12);
        assertEquals(32.5, Stats.findInterQuartileRange(unsorted, 75.0), 1e-12);
        assertEquals(10.0, Stats.findInterQuartileRange(unsorted, 0.0), 1e-12);
        assertEquals(40.0, Stats.findInterQuartileRange(unsorted, 100.0), 1e-12);
    }

    @Test
    public void correlationsAndRankings() {
        List<String> rows = ZiaTestTables.columns("A,B,C,D", List.of(1, 2, 3, 4, 5), List.of(10, 8, 6, 4, 2), List.of(1, 3, 2, 5, 4), List.of(3, 3, 3, 3, 3));
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(rows), null);
        List<ZiaColumnDataHolder> columns = new ArrayList<>(holder.getTableDataHolder().getAllColumnDataHolders());
        columns.forEach(column -> column.getConversionEssentials().setConversionDataType(ZiaConstants.ConversionColumnType.NUMERICAL));

        List<ZiaCombinationVO> pairs = Stats.calculateCorrelation(columns);
        // D has no spread, so its pairs are left out.
        assertEquals(3, pairs.size());
        assertEquals(-1.0, pairs.get(0).getCorrelationValue(), 1e-12);
        assertEquals("A:B", pairs.get(0).toString());
        // With mean 3, A's deviations -2, -1, 0, 1, 2 and C's -2, 0, -1, 2, 1 give 8 / √(10 × 10)
        // = 0.8. B is A reversed, so B with C gives -0.8.
        assertEquals(0.8, pairs.get(1).getCorrelationValue(), 1e-12);
        assertEquals(-0.8, pairs.get(2).getCorrelationValue(), 1e-12);

        Map<Integer, Double> rankings = Stats.getRankings(pairs);
        assertEquals(List.of(0, 1, 2), new ArrayList<>(rankings.keySet()));
        // A column's ranking sums the absolute correlations of its pairs: A gets 1 + 0.8 = 1.8 and
        // C gets 0.8 + 0.8 = 1.6.
        assertEquals(1.8, rankings.get(0), 1e-12);
        assertEquals(1.6, rankings.get(2), 1e-12);
    }
}
