/*
 * A mutable set that starts with the IMAGE and BACKGROUND names from ViewAgentFactory.
 */
package com.apptimize;

import java.util.HashSet;

/**
 * The names of the view properties whose values are images.
 */
class SchemeSet extends HashSet<String> {
    SchemeSet() {
        add(ViewAgentFactory.IMAGE);
        add(ViewAgentFactory.BACKGROUND);
    }
}
