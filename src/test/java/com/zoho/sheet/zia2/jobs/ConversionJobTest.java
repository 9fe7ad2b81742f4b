package com.zoho.sheet.zia2.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.sheet.zia2.ZiaTestTables;
import com.zoho.sheet.zia2.interfaceImpl.ZiaDecisionHelperImpl;
import com.zoho.sheet.zia2.interfaceImpl.taskimpl.ZiaConversionInsights;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;
import org.junit.jupiter.api.Test;

public class ConversionJobTest {

    @SuppressWarnings("unchecked")
    private static List<String> names(Map<String, Object> suggestions, String key, String subType) {
        return ((List<JSONObject>) suggestions.get(key)).stream()
                .filter(json -> subType == null || subType.equals(json.optString("subType")))
                .map(json -> json.getString("columnName")).collect(Collectors.toList());
    }

    @Test
    public void suggestsTableDropdownCheckboxAndConditionalFormats() {
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(ZiaTestTables.sales()), null);
        new ZiaConversionInsights(holder).run();
        Map<String, Object> suggestions = holder.getResponseHelper().getConversionSuggestions();

        assertEquals("A1:G41", suggestions.get("TABLE"));
        assertEquals(List.of("Region", "Product"), names(suggestions, "PICKLIST", null));
        assertEquals(List.of("Returned"), names(suggestions, "CHECKBOX", null));
        assertEquals(List.of("Revenue"), names(suggestions, "CLASSICCF", "rowOutlier"));
        assertEquals(List.of("Region"), names(suggestions, "CLASSICCF", "cfSpecial"));
        assertTrue(suggestions.keySet().containsAll(List.of("COLORSCALE", "DATABAR", "ICONSET")));
        assertEquals(1, holder.getMainTaskTimeLine().size());
        assertTrue(holder.getSubTaskTimeLine().stream().anyMatch(time -> time.getName().equals("conversionSegregation")));
    }

    @Test
    public void noCheckboxWhereTheSheetHasOne() {
        ZiaHolder holder = ZiaTestTables.holder(ZiaTestTables.cells(ZiaTestTables.sales()), null);
        holder.setDecisionHelper(new ZiaDecisionHelperImpl(Collections.singletonList(new ZiaRange(5, 6, 5, 6)), new ArrayList<>()));
        new ZiaConversionInsights(holder).run();
        assertEquals(List.of(), names(holder.getResponseHelper().getConversionSuggestions(), "CHECKBOX", null));
    }
}
