/*
 * Passes requests for grouped values straight through to the ConfigProvider given at construction
 * and returns its map unchanged.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

public class ParentMapProvider {

    final ConfigProvider configProvider;

    public ParentMapProvider(ConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    public Map<String, Set<String>> getGroupedValues() {
        return configProvider.getGroupedValues();
    }
}
