/*
 * Records which categorical columns have been paired with each numeric column, together with the
 * categorical column's unique value count, absolute correlation and a parent flag, and later ranks
 * those pairings. addVisitedCombo and isVisitedCombo write and read one map keyed by numeric
 * column index, then categorical column index. getVisitedCombos filters, ranks, limits and trims
 * that map into a new one without altering the stored entries.
 */
package com.zoho.sheet.zia2.deciders.helpers;

import com.zoho.sheet.zia2.utils.ZiaInsightUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class ZiaVisitedComboHelper {

    /**
     * Outer key is the numeric column index, inner key the categorical column index; each pair
     * holds one record.
     */
    private final Map<Integer, Map<Integer, ZiaVisitedComboVO>> catColUniqueCountMapOfNum = new HashMap<>();

    public void addVisitedCombo(int catCol, int numCol, int catColUniqueValCount, double absCorr, boolean parent) {
        // getOrDefault followed by put creates the inner map on first use; a repeated pair
        // overwrites its earlier record.
        Map<Integer, ZiaVisitedComboVO> map = catColUniqueCountMapOfNum.getOrDefault(numCol, new HashMap<>());
        map.put(catCol, new ZiaVisitedComboVO(catColUniqueValCount, absCorr, parent));
        catColUniqueCountMapOfNum.put(numCol, map);
    }

    public boolean isVisitedCombo(int catCol, int numCol) {
        if (catColUniqueCountMapOfNum.containsKey(numCol)) {
            return catColUniqueCountMapOfNum.get(numCol).containsKey(catCol);
        }
        return false;
    }

    public Map<Integer, Map<Integer, ZiaVisitedComboVO>> getVisitedCombos(int comboLimit, int depthLimit, boolean isExactDepth, boolean atLeastOneParentRequired) {
        // Numeric columns whose pairings pass the filter are ranked by compareVisitedComboMap, cut
        // to comboLimit, and each trimmed to depthLimit pairings; the LinkedHashMap keeps the
        // ranked order, and the merge function never fires because the keys come from one map.
        return catColUniqueCountMapOfNum.entrySet().stream()
            .filter(entry -> filterVisitedComboMap(entry.getValue(), depthLimit, isExactDepth, atLeastOneParentRequired))
            .sorted((o1, o2) -> compareVisitedComboMap(o1.getValue(), o2.getValue()))
            .limit(comboLimit)
            .map(entry -> mapToMatchingDepth(entry, depthLimit))
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
    }

    private Map.Entry<Integer, Map<Integer, ZiaVisitedComboVO>> mapToMatchingDepth(Map.Entry<Integer, Map<Integer, ZiaVisitedComboVO>> entry, int depthLimit) {
         Map<Integer, ZiaVisitedComboVO> value = entry.getValue();
         // A new entry carries the trimmed map, so the stored inner map keeps every pair.
         return Map.entry(entry.getKey(), ZiaInsightUtils.sortMapByValue(value, depthLimit, false));
    }

    private static boolean filterVisitedComboMap(Map<Integer, ZiaVisitedComboVO> visitedComboVOMap, int depthLimit, boolean isExactDepth, boolean atLeastOneParentRequired) {
        Collection<ZiaVisitedComboVO> values = visitedComboVOMap.values();
        int size = values.size();
        // With isExactDepth a numeric column needs at least depthLimit pairings, e.g. a limit of 2
        // rejects a column with a single categorical pairing; without it any count passes.
        boolean matchesDepth = !isExactDepth || size >= depthLimit;
        return matchesDepth && (!atLeastOneParentRequired || values.stream().anyMatch(ZiaVisitedComboVO::isParent));
    }

    /**
     * The smaller product of unique counts ranks first, with ties going to the higher correlation
     * sum. For example, counts 3 and 4 give 12. The product is long arithmetic, so thousands of
     * unique values do not wrap it.
     */
    private static int compareVisitedComboMap(Map<Integer, ZiaVisitedComboVO> o1, Map<Integer, ZiaVisitedComboVO> o2) {
        long o1UniqueValAcc = 1;
        long o2UniqueValAcc = 1;
        double corr1 = 0.0;
        double corr2 = 0.0;

        // An empty inner map leaves a product of 1 and a correlation sum of 0.
        for (Map.Entry<Integer, ZiaVisitedComboVO> o1Entry : o1.entrySet()) {
            ZiaVisitedComboVO value = o1Entry.getValue();
            o1UniqueValAcc *= value.getUniqueValue();
            corr1 += value.getCorr();
        }
        for (Map.Entry<Integer, ZiaVisitedComboVO> o2Entry : o2.entrySet()) {
            ZiaVisitedComboVO value = o2Entry.getValue();
            o2UniqueValAcc *= value.getUniqueValue();
            corr2 += value.getCorr();
        }
        if (o1UniqueValAcc == o2UniqueValAcc) {
            return Double.compare(corr2, corr1);
        } else {
            return Long.compare(o1UniqueValAcc, o2UniqueValAcc);
        }
    }

}
