package com.hl.http.cache;

import com.google.gson.reflect.TypeToken;

/**
 * 扩展缓存的 key ，用于标识当前缓存 key 是哪个应用
 */

public class CacheType extends CacheKey {

    public CacheType() {
    }

    /**
     * @param type app标识
     */
    public CacheType(String key, String type, TypeToken typeToken) {
        // Joins key and type with a fixed separator: "userinfo" and "x" give "userinfo$1$0$1x".
        super(key + "$1$0$1" + type, typeToken);
    }
}
