/*
 * Carries the state of one insight or query run: the request parameters, the table being analysed,
 * conversion and query helpers, decision helpers and two timing lists. The constructor creates the
 * natural-language helper, the insight decision holder and the response helper, so these are
 * non-null from the start. Table data, conversion holder, decision helper and query helper stay
 * null until their setters are called. Timing entries accumulate through addTimeLine and are read
 * back through the two timeline getters.
 */
package com.zoho.sheet.zia2.utils;

import com.zoho.sheet.zia2.interfaceImpl.ZiaNLHelperImpl;
import com.zoho.sheet.zia2.interfaces.ZiaDecisionHelper;
import com.zoho.sheet.zia2.interfaces.ZiaNLHelper;
import com.zoho.sheet.zia2.interfaces.ZiaTableDataHolder;
import com.zoho.sheet.zia2.utils.ziabeans.ZiaTimestamp;
import com.zoho.sheet.zia2.utils.ziabeans.conversions.ConversionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.insight.InsightDecisionHolder;
import com.zoho.sheet.zia2.utils.ziabeans.query.ZiaQueryHelper;

import java.util.ArrayList;
import java.util.List;

public class ZiaHolder {

    private ZiaParams ziaParams;
    private ZiaTableDataHolder tableDataHolder;
    private ConversionHolder conversionHolder;
    private boolean miscellaneousTable;
    private ZiaNLHelper nlHelper;
    private ZiaDecisionHelper decisionHelper;
    private final InsightDecisionHolder insightDecisionHolder;
    private final List<ZiaTimestamp> subTaskTimeLine = new ArrayList<>();
    private final List<ZiaTimestamp> mainTaskTimeLine = new ArrayList<>();
    private ZiaQueryHelper queryHelper;

    public ZiaHolder(ZiaParams ziaParams) {
        // This default NL helper can be replaced later through setNlHelper; the insight decision
        // holder and response helper cannot, as both are final with no setter.
        nlHelper = new ZiaNLHelperImpl();
        this.ziaParams = ziaParams;
        this.insightDecisionHolder = new InsightDecisionHolder();
        this.responseHelper = new ZiaResponseHelper();
    }

    public ZiaParams getZiaParams() {
        return ziaParams;
    }

    public void setZiaParams(ZiaParams ziaParams) {
        this.ziaParams = ziaParams;
    }

    public ZiaTableDataHolder getTableDataHolder() {
        return tableDataHolder;
    }

    public void setTableDataHolder(ZiaTableDataHolder tableDataHolder) {
        this.tableDataHolder = tableDataHolder;
    }

    /**
     * Declared after the constructor but still final, so it is assigned exactly once, in the
     * constructor.
     */
    private final ZiaResponseHelper responseHelper;

    /**
     * Returns the live list, not a copy, so entries added through addTimeLine show up here and
     * callers can also modify or clear it.
     */
    public List<ZiaTimestamp> getMainTaskTimeLine () {
        return mainTaskTimeLine;
    }

    public List<ZiaTimestamp> getSubTaskTimeLine () {
        return subTaskTimeLine;
    }


    public void setNlHelper(ZiaNLHelper nlHelper) {
        this.nlHelper = nlHelper;
    }

    public ZiaNLHelper getNlHelper() {
        return nlHelper;
    }

    public ZiaDecisionHelper getDecisionHelper() {
        return decisionHelper;
    }

    public void setDecisionHelper(ZiaDecisionHelper decisionHelper) {
        this.decisionHelper = decisionHelper;
    }

    public InsightDecisionHolder getInsightDecisionHolder() {
        return insightDecisionHolder;
    }

    public void setQueryHelper(ZiaQueryHelper queryHelper){
        this.queryHelper=queryHelper;
    }

    public ZiaQueryHelper getQueryHelper() {
        return this.queryHelper;
    }


     /**
      * Appends one entry to the main or sub timeline according to taskType, keeping call order.
      * Any other TaskType value records nothing, and a null taskType throws NullPointerException
      * from the switch.
      */
     public void addTimeLine(String taskName, Long timeTaken, ZiaConstants.TaskType taskType){
        switch (taskType) {
            case TASK:
                mainTaskTimeLine.add(new ZiaTimestamp(taskName, timeTaken));
                break;
            case SUBTASK:
                subTaskTimeLine.add(new ZiaTimestamp(taskName, timeTaken));
                break;
        }
    }

    public ConversionHolder getConversionHolder() {
        return conversionHolder;
    }

    public void setConversionHolder(ConversionHolder holder) {
        this.conversionHolder = holder;
    }

    public boolean isMiscellaneousTable() {
        return miscellaneousTable;
    }

    public void setMiscellaneousTable(boolean miscellaneousTable) {
        this.miscellaneousTable = miscellaneousTable;
    }

    public ZiaResponseHelper getResponseHelper() {
        return responseHelper;
    }

}
