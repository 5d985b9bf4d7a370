package com.apptimize;

import org.json.JSONArray;

public interface ExperimentPayloadSource extends CategorizedItems {

    Long getVersion();

    JSONArray buildPayload(TargetingContext targetingContext);

    JSONArray buildSummary(TargetingContext targetingContext);

}
