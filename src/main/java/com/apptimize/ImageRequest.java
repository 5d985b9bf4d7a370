/*
 * Abstract payload whose three public getters map the pipeline's names onto four abstract methods,
 * so a subclass implements only toJson, getWeight, getLabels and collectReferences.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config payload as the pipeline stages see it: its weight (priority), its entries (upload addresses) and the
 * references (change records) it holds.
 */
public abstract class ImageRequest {

    public abstract JSONObject toJson() throws JSONException;

    public abstract int getWeight();

    public abstract List<String> getLabels();

    public abstract List<Reference> collectReferences();

    /**
     * Each getter calls its abstract counterpart every time; nothing is cached here, so results
     * follow the subclass's current state.
     */
    public int getPriority() {
        return getWeight();
    }

    public List<String> getEntries() {
        return getLabels();
    }

    public List<Reference> getReferences() {
        return collectReferences();
    }
}
