/*
 * Collects key-value pairs and commits them as one string to GtSdkClient.addConfig, then empties
 * the map.
 */
package com.nz.msgtranslib;

import com.nz.GtSdkClient;

import java.util.HashMap;

public class NzGtSdkConfig {
    private GtSdkClient sdkIns;
    private HashMap<String, String> configMap = new HashMap<String, String>();

    public void init(GtSdkClient sdkIns) {
        this.sdkIns = sdkIns;
        this.configMap.clear();
    }

    public NzGtSdkConfig add(String key, String value) {
        this.configMap.put(key, value);
        return this;
    }

    public boolean commit() {
        StringBuilder configs = new StringBuilder();
        for (String key : this.configMap.keySet()) {
            String value = this.configMap.get(key);
            String trimKey = key.trim();
            String trimConfig = value.trim();
            // Values containing a space are quoted, so key " a " with value " x y " becomes a="x
            // y"; entries follow HashMap order, not insertion order.
            if (trimConfig.contains(" ")) {
                trimConfig = "\"" + trimConfig + "\"";
            }
            configs.append(trimKey).append("=").append(trimConfig).append(";");
        }

        boolean res = this.sdkIns.addConfig(configs.toString());
        // Cleared whether or not addConfig succeeded.
        this.configMap.clear();
        return res;
    }
}
