package com.zenmeren.commons.settings;

import java.util.HashMap;

/**
 * Key -> value settings filled by SettingsManager; subclasses expose typed getters.
 */
public class BaseSettings {

    private final HashMap<String, String> values = new HashMap<>();

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    protected String getValue(String key) {
        return values.get(key);
    }
}
