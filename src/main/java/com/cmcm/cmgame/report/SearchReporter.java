/*
 * Process-wide singleton whose show and click calls both go through one private formatter that
 * logs at debug level under gamesdk_search. The line holds the game id, keyword, page, tab and
 * position. The nested ReportSource ties the general ReportSource to the search pages by passing
 * all five values to its parent.
 */
package com.cmcm.cmgame.report;

import com.cmcm.cmgame.log.Logger;

import java.util.List;

/**
 * Reports of the search and favourite pages: a game row shown or clicked (written to the log:
 * the report server is not used).
 */
public class SearchReporter {

    /**
     * Created at class load, so getInstance never returns null and needs no locking.
     */
    private static final SearchReporter INSTANCE = new SearchReporter();

    public static SearchReporter getInstance() {
        return INSTANCE;
    }

    public void reportClick(String gameId, String keyword, List<String> tags, String pageName, String tabName,
                            String templateVersion, int subType, int position) {
        log("click", gameId, keyword, pageName, tabName, position);
    }

    public void reportShow(String gameId, String keyword, List<String> tags, String pageName, String tabName,
                           String templateVersion, int subType, int position) {
        log("show", gameId, keyword, pageName, tabName, position);
    }

    private void log(String action, String gameId, String keyword, String pageName, String tabName, int position) {
        // Example: show, game g1, keyword car, page search, tab hot, position 2 logs "show game:
        // g1 keyword: car page: search tab: hot position: 2".
        Logger.debug("gamesdk_search", action + " game: " + gameId + " keyword: " + keyword
                + " page: " + pageName + " tab: " + tabName + " position: " + position);
    }

    /**
     * The search pages' report source.
     */
    public static class ReportSource extends com.cmcm.cmgame.report.model.ReportSource {
        public ReportSource(String pageName, String tabName, String templateVersion, int subType, int position) {
            // The parent constructor sets every field; this class adds none.
            super(pageName, tabName, templateVersion, subType, position);
        }
    }
}
