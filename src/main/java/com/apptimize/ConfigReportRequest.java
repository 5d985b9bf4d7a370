/*
 * A batch server request under the name config, with no body or result; create is the only way to
 * build one.
 */
package com.apptimize;

/**
 * Marks that a new configuration was applied.
 */
public class ConfigReportRequest extends ServerRequest<Void, Void> {
    private ConfigReportRequest() {
        super("config", RequestType.BATCH);
    }

    public static ConfigReportRequest create() {
        return new ConfigReportRequest();
    }
}
