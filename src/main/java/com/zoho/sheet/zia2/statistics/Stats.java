/*
 * Static helpers over plain values. Skewness and percentiles work on a double array. Correlation
 * pulls each column's values through ConversionUtils and scores every pair with Pearson's r, and
 * getRankings sums those scores per column. No state is kept between calls.
 */
package com.zoho.sheet.zia2.statistics;

import com.zoho.sheet.zia2.interfaces.ZiaColumnDataHolder;
import com.zoho.sheet.zia2.utils.ConversionUtils;
import com.zoho.sheet.zia2.utils.ziabeans.conveyor.ZiaCombinationVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Descriptive statistics over column values.
 */
public class Stats {

	/**
	 * Moment skewness m3 / m2^1.5. Fewer than 3 values, or no spread, give 0.
	 */
	public static double findSkewness(double[] values) {
		// Uses population moments, dividing by n: [0, 0, 3] has mean 1, m2 = 2 and m3 = 2, giving
		// 2 / 2^1.5, about 0.707.
		int n = values.length;
		if(n < 3) {
			return 0;
		}
		double mean = Arrays.stream(values).average().orElse(0);
		double m2 = 0, m3 = 0;
		for(double value : values) {
			double diff = value - mean;
			m2 += diff * diff;
			m3 += diff * diff * diff;
		}
		m2 /= n;
		m3 /= n;
		if(m2 == 0) {
			return 0;
		}
		return m3 / Math.pow(m2, 1.5);
	}

	/**
	 * The given percentile (25.0 for the first quartile, 75.0 for the third) by linear
	 * interpolation between closest ranks, as PERCENTILE.INC does.
	 */
	public static double findInterQuartileRange(double[] values, double percentile) {
		// Sorts a copy so the caller's array keeps its order, and needs at least one value. [1, 2,
		// 3, 4] at 25 gives rank 0.75, so 1 + 0.75 * (2 - 1) = 1.75; upper is clamped, so 100
		// returns the largest value.
		double[] sorted = values.clone();
		Arrays.sort(sorted);
		double rank = (percentile / 100) * (sorted.length - 1);
		int lower = (int) Math.floor(rank);
		int upper = Math.min(lower + 1, sorted.length - 1);
		return sorted[lower] + (rank - lower) * (sorted[upper] - sorted[lower]);
	}

	/**
	 * Pearson correlation of every pair of columns. A pair whose correlation is not a number is
	 * left out.
	 */
	public static List<ZiaCombinationVO> calculateCorrelation(List<ZiaColumnDataHolder> numericColumns) {
		List<ZiaCombinationVO> combinations = new ArrayList<>();
		List<List<Double>> columnValues = new ArrayList<>();
		for(ZiaColumnDataHolder column : numericColumns) {
			columnValues.add(ConversionUtils.retrieveColumnValues(column));
		}
		for(int i = 0; i < numericColumns.size(); i++) {
			// j starts after i, so each unordered pair is scored once, in column list order.
			for(int j = i + 1; j < numericColumns.size(); j++) {
				double correlation = pearson(columnValues.get(i), columnValues.get(j));
				if(!Double.isNaN(correlation)) {
					ZiaColumnDataHolder col1 = numericColumns.get(i), col2 = numericColumns.get(j);
					combinations.add(new ZiaCombinationVO(col1.getColumnIndex(), col2.getColumnIndex(),
							col1.getHeaderName(), col2.getHeaderName(), correlation));
				}
			}
		}
		return combinations;
	}

	private static double pearson(List<Double> xs, List<Double> ys) {
		// Values are paired by list position up to the shorter list: xs [1, 2, 3] and ys [2, 4, 6]
		// give sxy 4, sxx 2 and syy 8, so r = 4 / sqrt(16) = 1.0. A list with no spread gives 0 /
		// 0, which is NaN and is dropped by the caller.
		int n = Math.min(xs.size(), ys.size());
		double sumX = 0, sumY = 0;
		for(int i = 0; i < n; i++) {
			sumX += xs.get(i);
			sumY += ys.get(i);
		}
		double meanX = sumX / n, meanY = sumY / n;
		double sxy = 0, sxx = 0, syy = 0;
		for(int i = 0; i < n; i++) {
			double dx = xs.get(i) - meanX, dy = ys.get(i) - meanY;
			sxy += dx * dy;
			sxx += dx * dx;
			syy += dy * dy;
		}
		return sxy / Math.sqrt(sxx * syy);
	}

	/**
	 * Each column index with the sum of the absolute correlations of its pairs, highest first.
	 */
	public static Map<Integer, Double> getRankings(List<ZiaCombinationVO> pairs) {
		Map<Integer, Double> sums = new HashMap<>();
		for(ZiaCombinationVO pair : pairs) {
			sums.merge(pair.getCol1(), pair.getAbsCorrelationValue(), Double::sum);
			sums.merge(pair.getCol2(), pair.getAbsCorrelationValue(), Double::sum);
		}
		Map<Integer, Double> rankings = new LinkedHashMap<>();
		// Equal sums keep HashMap iteration order, not index order. Pairs (0, 1) at 0.8 and (0, 2)
		// at -0.5 give column 0 1.3, column 1 0.8 and column 2 0.5.
		sums.entrySet().stream()
				.sorted(Map.Entry.<Integer, Double>comparingByValue().reversed())
				.forEach(entry -> rankings.put(entry.getKey(), entry.getValue()));
		return rankings;
	}
}
