/*
 * Immutable pair of a task name and the time it took, returned unchanged by getName and getTT.
 */
package com.zoho.sheet.zia2.utils.ziabeans;

public class ZiaTimestamp {
    private final String taskName;
    private final long timeTaken;

    public ZiaTimestamp(String taskName, long timeTaken) {
        this.taskName  = taskName;
        this.timeTaken = timeTaken;
    }
    public String getName() {
        return taskName;
    }
    public long getTT() {
        return timeTaken;
    }
}
