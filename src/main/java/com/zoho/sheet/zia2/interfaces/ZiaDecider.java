/*
 * Implementations do their work in analyze, on the holder passed in.
 */
package com.zoho.sheet.zia2.interfaces;

import com.zoho.sheet.zia2.utils.ZiaHolder;

/**
 * One decision step that reads from and writes to the shared holder.
 */
public interface ZiaDecider {

    void analyze(ZiaHolder holder);
}
