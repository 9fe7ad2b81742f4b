/*
 * Turns a ZiaRange into reference text as corners or a span, and getFullRangeString returns
 * getRangeString's result unless an implementation overrides it.
 */
package com.zoho.sheet.zia2.utils.range;

import com.zoho.sheet.zia2.utils.ZiaRange;

public interface RangeStringConverter {
    String getTopLeft(ZiaRange ziaColRange);
    String getBottomRight(ZiaRange ziaColRange);
    String getRangeString(ZiaRange ziaColRange);
    default String getFullRangeString(ZiaRange range) {
        return getRangeString(range);
    }
}
