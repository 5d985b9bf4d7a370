package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders matches by the specificity recorded for them in the given map.
 */
class MatchSpecificityComparator implements Comparator<ViewMatch> {
    final ViewState viewState;
    final Map matchSpecificities;

    MatchSpecificityComparator(ViewState viewState, Map matchSpecificities) {
        this.viewState = viewState;
        this.matchSpecificities = matchSpecificities;
    }

    /**
     * Compares two matches by their recorded specificity.
     *
     * @param m1 - the first match
     * @param m2 - the second match
     * @return the comparison of their specificities.
     */
    @Override
    public int compare(ViewMatch m1, ViewMatch m2) {
        Integer iM1 = (Integer) matchSpecificities.get(m1);
        Integer iM2 = (Integer) matchSpecificities.get(m2);
        return iM1.compareTo(iM2);
    }
}
