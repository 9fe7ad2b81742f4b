/*
 * Mutable holder for one request's inputs: table ranges, a holder ID, the user query, a refresh
 * flag and a locale. Defaults are an empty range list, refresh off and en-US, so callers may set
 * only what they need.
 */
package com.zoho.sheet.zia2.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZiaParams {

    private List<ZiaRange> tableRanges = new ArrayList<>();
    private String holderID;
    private String userQuery;
    private boolean refreshBot = false;
    private Locale locale = Locale.forLanguageTag("en-US");

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getHolderID() {
        return holderID;
    }

    public void setHolderID(String holderID) {
        this.holderID = holderID;
    }

    public List<ZiaRange> getTableRanges() {
        return tableRanges;
    }

    public void setTableRanges(List<ZiaRange> tableRanges) {
        // Keeps the given list itself, not a copy; passing null replaces the empty default.
        this.tableRanges = tableRanges;
    }

    public String getUserQuery() {
        return userQuery;
    }

    public void setUserQuery(String userQuery) {
        this.userQuery = userQuery;
    }

    public boolean isRefreshBot() {
        return refreshBot;
    }

    public void setRefreshBot(boolean refreshBot) {
        this.refreshBot = refreshBot;
    }
}
