/*
 * Compares two tables to decide which axis their data types agree on and how they should be
 * joined. findSimilarity turns the row and column type-similarity indices into a SimilarBy.
 * findAppendingWay applies that similarity's rules, using shared start row or column, equal sizes,
 * and whether rows or columns make up more of the pair's combined size. All methods are static and
 * keep no state.
 */
package com.zoho.sheet.zia2.intelligence.tableintelligence;

import com.zoho.sheet.zia2.interfaces.ZiaTableProperties;

import java.util.Objects;

public class ZiaTableIntelligenceHelper {

    /**
     * Both indices below 0.5 gives NONE. Otherwise exact equality gives BOTH, and the larger index
     * names the axis. Example: row 0.8 and column 0.4 give ROW; row 0.6 and column 0.6 give BOTH;
     * row 0.3 and column 0.7 give COL.
     */
    public static SimilarBy findSimilarity(ZiaTableProperties table1, ZiaTableProperties table2){
        double colSimilarityIndex = table1.getColDataTypeSimilarityIndex(table2);
        double rowSimilarityIndex = table1.getRowDataTypeSimilarityIndex(table2);
        if(rowSimilarityIndex < 0.5 && colSimilarityIndex < 0.5){
            return SimilarBy.NONE;
        }
        if(rowSimilarityIndex == colSimilarityIndex){
            return SimilarBy.BOTH;
        }
        if(colSimilarityIndex < rowSimilarityIndex){
            return SimilarBy.ROW;
        }
        return SimilarBy.COL;

    }

    /**
     * A null similarity is computed here. NONE falls to the default VERTICAL.
     */
    public static ZiaTableIntelligence.AppendingWay findAppendingWay(ZiaTableProperties table1, ZiaTableProperties table2, SimilarBy similarity){
        if(Objects.isNull(similarity)){
            similarity = findSimilarity(table1,table2);
        }
        Contribution tableContribution = findTableContribution(table1, table2);
        switch (similarity){
            case COL : return similarityByColumnConditions(table1, table2, tableContribution);
            case ROW: return similarityByRowConditions(table1, table2, tableContribution);
            case BOTH: return similarityByBothConditions(table1, table2);
            default: return ZiaTableIntelligence.AppendingWay.VERTICAL;
        }
    }
    public static ZiaTableIntelligence.AppendingWay findAppendingWay(ZiaTableProperties table1, ZiaTableProperties table2){
        return findAppendingWay(table1, table2, null);
    }

    /**
     * A shared start column with different start rows gives VERTICAL. So do equal column counts
     * when rows make up more of the combined size. Everything else is HORIZONTAL.
     */
    private static ZiaTableIntelligence.AppendingWay similarityByColumnConditions(ZiaTableProperties table1, ZiaTableProperties table2, Contribution tableContribution) {
        if(table1.hasSameStartCol(table2) && !table1.hasSameStartRow(table2)){
            return ZiaTableIntelligence.AppendingWay.VERTICAL;
        }

        if(table1.hasSameColSize(table2) && tableContribution == Contribution.ROW){
            return ZiaTableIntelligence.AppendingWay.VERTICAL;
        }

        return ZiaTableIntelligence.AppendingWay.HORIZONTAL;
    }

    /**
     * Mirrors the column rules with axes swapped: a shared start row with different start columns,
     * or equal row counts with columns dominating, gives HORIZONTAL; everything else is VERTICAL.
     */
    private static ZiaTableIntelligence.AppendingWay similarityByRowConditions(ZiaTableProperties table1, ZiaTableProperties table2, Contribution tableContribution){
        if(table1.hasSameStartRow(table2) && !table1.hasSameStartCol(table2)){
            return ZiaTableIntelligence.AppendingWay.HORIZONTAL;
        }

        if(table1.hasSameRowSize(table2) && tableContribution == Contribution.COL){
            return ZiaTableIntelligence.AppendingWay.HORIZONTAL;
        }

        return ZiaTableIntelligence.AppendingWay.VERTICAL;
    }

    /**
     * Needs equal size and a shared start on one axis plus a different start on the other. Every
     * other case is VERTICAL, including tables that start at the same cell.
     */
    private static ZiaTableIntelligence.AppendingWay similarityByBothConditions(ZiaTableProperties table1, ZiaTableProperties table2) {
        if(table1.hasSameRowSize(table2) && table1.hasSameStartRow(table2) && !table1.hasSameStartCol(table2)){
            return ZiaTableIntelligence.AppendingWay.HORIZONTAL;
        }
        if(table1.hasSameColSize(table2) && table1.hasSameStartCol(table2) && !table1.hasSameStartRow(table2)){
            return ZiaTableIntelligence.AppendingWay.VERTICAL;
        }
        return ZiaTableIntelligence.AppendingWay.VERTICAL;
    }

    /**
     * Both fractions share a denominator, so this compares total rows with total columns. Example:
     * 10+6 rows and 3+3 columns give 16/22 against 6/22, so ROW. With all sizes zero both
     * fractions are NaN, which are neither equal nor greater, so the result is COL.
     */
    private static Contribution findTableContribution(ZiaTableProperties table1, ZiaTableProperties table2) {
        int totalRowSize = table1.getRowSize() + table2.getRowSize();
        int totalColSize = table1.getColSize() + table2.getColSize();
        int totalTableSize = totalRowSize + totalColSize;
        double rowContribution = 1.0 * totalRowSize / totalTableSize;
        double colContribution = 1.0 * totalColSize / totalTableSize;
        return rowContribution == colContribution ? Contribution.BOTH : rowContribution > colContribution ? Contribution.ROW : Contribution.COL;

    }


    /**
     * Which axis two tables' data types agree on; ZiaTableIntelligence converts the most frequent
     * value into a SeriesIn.
     */
    public enum SimilarBy{
        ROW, COL, BOTH, NONE
    }

    /**
     * Table Contribution result in which Contribution is more
     */
    private enum Contribution{
        ROW, COL,BOTH
    }


}
