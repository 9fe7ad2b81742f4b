/*
 * Builds reference text from a ZiaRange's zero-based indices: each corner is column text plus a
 * one-based row number, and the span joins both corners with a colon.
 */
package com.zoho.sheet.zia2.utils.range;

import com.zoho.sheet.zia2.utils.ZiaRange;
import com.zoho.sheet.zia2.utils.ZiaUtilities;

public class SimpleRangeStringConverter implements RangeStringConverter{


    @Override
    public String getTopLeft(ZiaRange ziaColRange) {
        // Both indices are zero-based, so one is added to each: start column 0 and start row 0
        // give getCharFromNum(1) followed by "1".
        return ZiaUtilities.getCharFromNum(ziaColRange.getStartColIndex()+1) + "" + (ziaColRange.getStartRowIndex() + 1);
    }

    @Override
    public String getBottomRight(ZiaRange ziaColRange) {
        return ZiaUtilities.getCharFromNum(ziaColRange.getEndColIndex()+1) + "" + (ziaColRange.getEndRowIndex() + 1);
    }

    @Override
    public String getRangeString(ZiaRange ziaColRange) {
        // No sheet name or other prefix is added, so a span reads like "<topLeft>:<bottomRight>".
        return getTopLeft(ziaColRange) + ":" + getBottomRight(ziaColRange);
    }
}
