/*
 * Declares the single call through which a variant source obtains its list of experiment items.
 */
package com.apptimize;

import java.util.List;

/** What gives a variant source its experiment items. */
public interface ExperimentSource {
    List<ExperimentItem> getItems();
}
