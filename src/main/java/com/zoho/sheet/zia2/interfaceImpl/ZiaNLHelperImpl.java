/*
 * Turns a CSV file into a stateless NLBot and answers natural-language queries with it. createBot
 * first builds the SheetCodeGenerator from the file. It then feeds the generator's bot code, date
 * bounds, helper and date columns into the bot, and tries to delete the file whether or not
 * building succeeds. getRecommendation and getCodeGenerator read the generator. The query methods
 * read the bot, so createBot has to run before any of them.
 */
package com.zoho.sheet.zia2.interfaceImpl;

import com.zlabs.nlp.bots.application.BotType;
import com.zlabs.nlp.bots.application.zsheets.NLBot;
import com.zlabs.nlp.bots.application.zsheets.helper.SheetCodeGenerator;
import com.zoho.sheet.zia2.interfaces.ZiaNLHelper;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ZiaNLHelperImpl implements ZiaNLHelper {

    private static final Logger LOGGER = Logger.getLogger(ZiaNLHelperImpl.class.getName());
    private NLBot bot;
    private SheetCodeGenerator codeGenerator;

    @Override
    public List<String> getRecommendation(int n) {
        // codeGenerator is set only by createSheetCodeGenerator (also reached through createBot),
        // so that call has to come first.
        return codeGenerator.getBestRecommendations(n);
    }

    @Override
    public ZiaNLHelper createBot(File csvFile) {
        try {
            createSheetCodeGenerator(csvFile);
            // A random UUID gives each built bot its own name.
            bot = new NLBot.BotBuilder().setBotName(UUID.randomUUID().toString())
                    .setBotType(BotType.STATELESS)
                    .setBotCode(codeGenerator.getBotCode().toString())
                    .setMinDate(codeGenerator.getMinDate())
                    .setMaxDate(codeGenerator.getMaxDate())
                    .build();
            bot.setHelper(codeGenerator.getHelper());
            // Date support is switched on only when the generator found at least one date column.
            if (!codeGenerator.getDateColumns().isEmpty()) {
                bot.setHasDate(true);
                bot.setDateColumn(codeGenerator.getDateColumns());
            }
        } finally {
            // Runs even when generator or bot construction throws, so the temp CSV is not left
            // behind. A delete failure is logged here instead of replacing the original exception,
            // and delete's boolean result is not checked.
            try {
                csvFile.delete();
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Error occured while deleting the temp file", e);
            }
        }
        return this;
    }

    @Override
    public ZiaNLHelper createSheetCodeGenerator(File csvFile) {
        // The property is written and then read straight back, so the generator receives false
        // here; the property is process-wide.
        System.setProperty("loadWordForms", "false");
        codeGenerator = new SheetCodeGenerator(csvFile.getAbsolutePath(),
                Boolean.parseBoolean(System.getProperty("loadWordForms")))
                .withColumn()
                .withAggregation()
                .withChart()
                .withGroupBy()
                .withTopLeast()
                .withWhere()
                .withCorrelation()
                .withValueAggregation()
                .withRecommendations();

        return this;
    }

    @Override
    public JSONObject getQueryResponse(String query) {
        JSONObject respObject = null;
        // Strips parentheses, @, +, ?, square brackets and *, so "sum(sales)?" becomes "sumsales";
        // the pipe is removed next. These calls sit outside the try, so query must be non-null.
        query = query.replaceAll("[()@+?\\[\\]*]", "");
        query = query.replaceAll("\\|", "");
        try {
            // Any failure in answering or in parsing the answer as JSON is logged, and the method
            // returns null.
            String answer = bot.answer("user", query);
            respObject = JSONObject.fromObject(answer);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Issue in querying from bot", e);
        }
        return respObject;
    }

    @Override
    public JSONArray getSelectColQueries(String colName) {
        // Needs a bot from createBot.
        return JSONArray.fromObject(bot.withRecommendations(colName).toString());
    }

    @Override
    public SheetCodeGenerator getCodeGenerator() {
        return codeGenerator;
    }

    @Override
    public boolean hasBot() {
        return Objects.nonNull(bot);
    }
}
