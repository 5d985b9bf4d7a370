/*
 * Pairs an action's description JSON with the references it depends on, and converts both to and
 * from JSON.
 */
package com.apptimize;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an action changes, as the config describes it, and the change records it depends on.
 */
class Change {
    final JSONObject description;
    final Collection<Reference> dependencies;

    Change(JSONObject description, Collection<Reference> dependencies) {
        this.description = description;
        // An unmodifiable view rather than a copy: changes to the caller's collection still show
        // through, and a null collection throws NullPointerException.
        this.dependencies = Collections.unmodifiableCollection(dependencies);
    }

    static Change fromJson(JSONObject json) throws JSONException {
        // optJSONObject gives null for a missing description, and toJson's putOpt then leaves the
        // key out, so a round trip keeps the description absent.
        return new Change(json.optJSONObject("description"), References.fromJson(json.optJSONArray("dependencies")));
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("description", this.description);
        json.put("dependencies", References.toJson(this.dependencies));
        return json;
    }
}
