/*
 * Declares the timing hooks around execute and the holder a task works on. getTaskName defaults to
 * the simple class name, so a ZiaInsightSegregation task is recorded as "ZiaInsightSegregation"
 * unless a class overrides it.
 */
package com.zoho.sheet.zia2.interfaces;

import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;

/**
 * One timed step of an insight request. run() stamps the start and end times around execute()
 * and records the time taken on the holder's timeline under the task's name.
 */
public interface ZiaTask extends Runnable {

    void setStartTime();

    void setEndTime();

    long getTimeTaken();

    void addTimeTaken();

    void setSkipLogging(boolean skipLogging);

    ZiaConstants.TaskType getTaskType();

    ZiaHolder getHolder();

    void execute() throws Exception;

    default String getTaskName() {
        return getClass().getSimpleName();
    }
}
