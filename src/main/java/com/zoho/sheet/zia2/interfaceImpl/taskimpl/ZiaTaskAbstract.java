/*
 * Base for tasks that share a holder. run times execute and logs any exception as a warning
 * instead of propagating it. Unless skip logging is set, it then records the task's name, type and
 * elapsed milliseconds on the holder's timeline.
 */
package com.zoho.sheet.zia2.interfaceImpl.taskimpl;

import com.zoho.sheet.zia2.interfaces.ZiaTask;
import com.zoho.sheet.zia2.utils.ZiaConstants;
import com.zoho.sheet.zia2.utils.ZiaHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ZiaTaskAbstract implements ZiaTask {

    protected final Logger logger = Logger.getLogger(getClass().getName());
    protected final ZiaHolder holder;

    private long startTime;
    private long endTime;
    private boolean skipLogging;

    public ZiaTaskAbstract(ZiaHolder holder) {
        this.holder = holder;
    }

    @Override
    public void setStartTime() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setEndTime() {
        endTime = System.currentTimeMillis();
    }

    /**
     * Difference of the two wall-clock readings, for example start 1000 and end 1250 give 250;
     * meaningful only after run has set both.
     */
    @Override
    public long getTimeTaken() {
        return endTime - startTime;
    }

    @Override
    public void addTimeTaken() {
        holder.addTimeLine(getTaskName(), getTimeTaken(), getTaskType());
    }

    @Override
    public void setSkipLogging(boolean skipLogging) {
        this.skipLogging = skipLogging;
    }

    @Override
    public ZiaConstants.TaskType getTaskType() {
        return ZiaConstants.TaskType.TASK;
    }

    @Override
    public ZiaHolder getHolder() {
        return holder;
    }

    @Override
    public void run() {
        setStartTime();
        try {
            execute();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error occurred in zia >>>> ", e);
        }
        // Reached even when execute fails, since the exception is caught above, so failed tasks
        // still report a duration.
        setEndTime();
        if (!skipLogging) {
            addTimeTaken();
        }

    }



}
