/*
 * Builds the natural-language bot for the current table only when a refresh is requested or the NL
 * helper has none yet. The table is first exported to a CSV file, and that file is then passed to
 * the helper's createBot. The elapsed milliseconds of each of these two steps are recorded in the
 * holder's timeline as subtask entries.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.insights;

import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.ZiaSubTaskAbstract;
import com.zoho.sheet.zia2.interfaces.ZiaNLHelper;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;

import java.io.File;
import java.io.IOException;

public class ZiaBotRecommendation  extends ZiaSubTaskAbstract {
    public ZiaBotRecommendation(ZiaHolder holder) {
        super(holder);
        setSkipLogging(true);
    }
    
    @Override
    public void execute() throws Exception {
        // A refresh request forces a rebuild even when a bot already exists; otherwise an existing
        // bot is reused and no CSV file is generated at all.
        if(holder.getZiaParams().isRefreshBot() || !holder.getNlHelper().hasBot()){
            File csvFile = getCSVFile();
            createBot(csvFile);
        }
    }
    
    private File getCSVFile() throws IOException {
        long startTime = System.currentTimeMillis();
        File csvFile = holder.getTableDataHolder().getAsCsvFile();
        holder.addTimeLine(ZiaConstants.SubTaskName.CSV_GENERATION, System.currentTimeMillis() - startTime, ZiaConstants.TaskType.SUBTASK);
        return csvFile;
    }

    private void createBot(File csvFile) {
        long startTime = System.currentTimeMillis();
        ZiaNLHelper nlHelper = holder.getNlHelper();
        nlHelper.createBot(csvFile);
        holder.addTimeLine(ZiaConstants.SubTaskName.NLP_BOT_CREATION, System.currentTimeMillis() - startTime, ZiaConstants.TaskType.SUBTASK);
    }
}
