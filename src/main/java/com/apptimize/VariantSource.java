/*
 * Holds either an ExperimentSource or a list of experiment items. getItems prefers the source and
 * asks it afresh on each call, falling back to the stored list only when there is no source.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class VariantSource {

    private final ExperimentSource source;
    private final List<ExperimentItem> items;

    public VariantSource(ExperimentSource source, List<ExperimentItem> items) {
        this.source = source;

        // A copy is taken so later changes to the caller's list do not show here; a null list
        // stays null.
        this.items = (items == null) ? null : new ArrayList<>(items);
    }

    public static VariantSource fromSource(ExperimentSource source) {
        return new VariantSource(source, null);
    }

    public static VariantSource fromItems(List<ExperimentItem> items) {
        return new VariantSource(null, items);
    }

    public ExperimentSource getSource() {
        return source;
    }

    public List<ExperimentItem> getItems() {
        // If both were passed to the constructor, the source wins and the stored list is ignored.
        if (source != null) {
            return source.getItems();
        } else {
            return items;
        }
    }

}
