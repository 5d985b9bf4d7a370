/*
 * Converts between a JSON array of attribute records and a list of references, one reference per
 * array element, in the same order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the change records a config part refers to (each an attribute record).
 */
final class References {
    private References() {
    }

    static List<Reference> fromJson(JSONArray array) throws JSONException {
        List<Reference> references = new ArrayList<Reference>();
        // A null array yields an empty list, and each element must be a JSON object, or
        // getJSONObject throws JSONException.
        for (int i = 0; array != null && i != array.length(); ++i) {
            references.add(new Reference(new AttributeRecord(array.getJSONObject(i))));
        }
        return references;
    }

    static JSONArray toJson(Collection<Reference> references) throws JSONException {
        JSONArray array = new JSONArray();
        // Each reference needs a non-null record, or the toJson call throws NullPointerException;
        // lists made by fromJson always meet this.
        for (Reference reference : references) {
            array.put(reference.getRecord().toJson());
        }
        return array;
    }
}
