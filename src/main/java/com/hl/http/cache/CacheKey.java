/*
 * Pairs a cache key string with a Gson TypeToken that describes the stored value's type, so a
 * cache can rebuild generic values such as lists. The two-argument constructor rejects an empty
 * key or an empty token. The no-argument constructor and the setters skip those checks and can
 * leave either field null.
 */
package com.hl.http.cache;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.reflect.TypeToken;

/**
 * 缓存的 key
 */

public class CacheKey {

    public static final String CACHE_KEY_USERINFO = "userinfo";

    private String key;
    private TypeToken typeToken;

    public CacheKey() {
    }

    /**
     * ObjectUtils.isEmpty also treats "" as empty, so an empty-string key throws the
     * NullPointerException, not only a null one.
     */
    public CacheKey(String key, TypeToken typeToken) {
        if (ObjectUtils.isEmpty(key)) {
            throw new NullPointerException("key is null");
        }

        if (ObjectUtils.isEmpty(typeToken)) {
            throw new NullPointerException("typeToken is null");
        }

        this.key = key;
        this.typeToken = typeToken;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public TypeToken getTypeToken() {
        return typeToken;
    }

    public void setTypeToken(TypeToken typeToken) {
        this.typeToken = typeToken;
    }

    @Override
    public String toString() {
        // Only the key is printed; two keys with the same string but different TypeTokens look
        // identical here.
        return "CacheKey{" +
                "key='" + key + '\'' +
                '}';
    }
}
