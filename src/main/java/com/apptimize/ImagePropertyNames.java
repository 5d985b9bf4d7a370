package com.apptimize;

import java.util.HashSet;

/**
 * The names of the view properties whose values are images.
 */
class ImagePropertyNames extends HashSet<String> {
    ImagePropertyNames() {
        add(ViewAgent.IMAGE);
        add(ViewAgent.BACKGROUND);
    }
}
