/*
 * Read-only lookup over a string map of local settings; a null map is replaced with an empty
 * HashMap, so lookups still work when no map was given.
 */
package com.game.sdk.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地配置(assets下的properties)
 */
public class UParams {
    private final Map<String, String> configs;

    public UParams(Map<String, String> configs) {
        this.configs = configs == null ? new HashMap<String, String>() : configs;
    }

    /**
     * @return 配置值，没有时为null
     */
    public String getString(String key) {
        return configs.get(key);
    }
}
