/*
 * The create methods take a table's CSV file and return a ZiaNLHelper, so calls can be chained.
 * hasBot reports whether a bot is there, and getRecommendation takes how many questions to return.
 */
package com.zoho.sheet.zia2.interfaces;

import com.zlabs.nlp.bots.application.zsheets.helper.SheetCodeGenerator;

import java.io.File;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The natural-language bot built over a table's CSV, and the questions it answers.
 */
public interface ZiaNLHelper {

    List<String> getRecommendation(int n);

    ZiaNLHelper createBot(File csvFile);

    ZiaNLHelper createSheetCodeGenerator(File csvFile);

    JSONObject getQueryResponse(String query);

    JSONArray getSelectColQueries(String colName);

    SheetCodeGenerator getCodeGenerator();

    boolean hasBot();
}
