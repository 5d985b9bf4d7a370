/*
 * Categorized item source that reports a version and builds both a full payload and a summary as
 * JSON arrays for a given targeting context.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

public interface ExperimentPayloadSource extends CategorizedItems {

    Long getVersion();

    JSONArray buildPayload(TargetingContext targetingContext) throws JSONException;

    JSONArray buildSummary(TargetingContext targetingContext) throws JSONException;

}
