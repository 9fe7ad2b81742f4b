package com.zoho.sheet.zia2;

import com.zoho.sheet.zia2.interfaceImpl.ZiaDecisionHelperImpl;
import com.zoho.sheet.zia2.interfaceImpl.ZiaTableDataHolderImpl;
import com.zoho.sheet.zia2.utils.ZiaContentVO;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaParams;
import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Builds sheet cells and a holder over them, as the host does.
 */
public class ZiaTestTables {

    /**
     * Rows of comma-separated text: a number is FLOAT, "5%" PERCENTAGE, yyyy-MM-dd DATE, empty a
     * blank, anything else STRING.
     */
    public static List<List<ZiaContentVO>> cells(List<String> rows) {
        List<List<ZiaContentVO>> cells = new ArrayList<>();
        for (String row : rows) {
            List<ZiaContentVO> cellRow = new ArrayList<>();
            for (String text : row.split(",", -1)) {
                if (text.isEmpty()) {
                    cellRow.add(null);
                } else if (text.matches("-?[\\d.]+")) {
                    cellRow.add(new ZiaContentVO(ZiaContentVO.Type.FLOAT, text, Double.toString(Double.parseDouble(text))));
                } else if (text.matches("[\\d.]+%")) {
                    cellRow.add(new ZiaContentVO(ZiaContentVO.Type.PERCENTAGE, text, Double.toString(Double.parseDouble(text.replace("%", "")) / 100)));
                } else if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    long millis = LocalDate.parse(text).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
                    cellRow.add(new ZiaContentVO(ZiaContentVO.Type.DATE, text, Long.toString(millis)));
                } else {
                    cellRow.add(new ZiaContentVO(ZiaContentVO.Type.STRING, text, text));
                }
            }
            cells.add(cellRow);
        }
        return cells;
    }

    /**
     * A header row and one row per list entry, the columns side by side.
     */
    public static List<String> columns(String headers, List<?>... columns) {
        List<String> rows = new ArrayList<>(Collections.singletonList(headers));
        for (int i = 0; i < columns[0].size(); i++) {
            List<String> row = new ArrayList<>();
            for (List<?> column : columns) {
                row.add(String.valueOf(column.get(i)));
            }
            rows.add(String.join(",", row));
        }
        return rows;
    }

    /**
     * Forty orders: Region (4 values), Product (5), Order Date (consecutive days), Units (one
     * outlier, one blank), Unit Price, Revenue, Returned (TRUE/FALSE).
     */
    public static List<String> sales() {
        String[] regions = {"North", "South", "East", "West"}, products = {"Laptop", "Phone", "Tablet", "Monitor", "Mouse"};
        int[] prices = {900, 500, 350, 220, 25};
        List<String> rows = new ArrayList<>(Collections.singletonList("Region,Product,Order Date,Units,Unit Price,Revenue,Returned"));
        for (int i = 0; i < 40; i++) {
            int product = (i * 3 + i / 5) % 5, units = i == 9 ? 60 : (i * 7) % 11 + 1;
            rows.add(String.join(",", regions[i % 4], products[product], LocalDate.of(2024, 1, 1).plusDays(i).toString(),
                    i == 13 ? "" : String.valueOf(units), String.valueOf(prices[product]),
                    String.valueOf(units * prices[product] + (i % 4) * 700), i % 3 == 0 ? "TRUE" : "FALSE"));
        }
        return rows;
    }

    public static ZiaHolder holder(List<List<ZiaContentVO>> cells, String query) {
        ZiaParams params = new ZiaParams();
        // The table starts at the header row's first filled cell.
        int startCol = cells.get(0).indexOf(cells.get(0).stream().filter(Objects::nonNull).findFirst().orElseThrow());
        params.setTableRanges(Collections.singletonList(new ZiaRange(0, startCol, cells.size() - 1, cells.get(0).size() - 1)));
        params.setUserQuery(query);
        ZiaHolder holder = new ZiaHolder(params);
        ZiaTableDataHolderImpl tableDataHolder = new ZiaTableDataHolderImpl(params.getTableRanges(), cells);
        holder.setTableDataHolder(tableDataHolder);
        holder.setConversionHolder(new ConversionHolder(new ArrayList<>(tableDataHolder.getAllColumnDataHolders()), tableDataHolder.getRowSize()));
        holder.setDecisionHelper(new ZiaDecisionHelperImpl(new ArrayList<>(), new ArrayList<>()));
        return holder;
    }
}
