/*
 * Plain value holder whose public fields are set by the constructor and stay open to change. The
 * search pages' subclass only passes the values through.
 */
package com.cmcm.cmgame.report.model;

/**
 * Where a game was opened from (page, tab, template, position), carried into the game's reports.
 */
public class ReportSource {

    public String pageName;
    public String tabName;
    public String templateVersion;
    public int subType;
    /**
     * Stored as given; nothing here checks the range.
     */
    public int position;

    public ReportSource(String pageName, String tabName, String templateVersion, int subType, int position) {
        this.pageName = pageName;
        this.tabName = tabName;
        this.templateVersion = templateVersion;
        this.subType = subType;
        this.position = position;
    }
}
