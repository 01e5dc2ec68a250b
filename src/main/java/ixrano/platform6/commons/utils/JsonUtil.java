/*
 * Parses a JSON object string into a new HashMap of its keys and values, using the shared mapper
 * from JsonHelper.getBaseInstance().
 */
package ixrano.platform6.commons.utils;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;

/**
 * JSON 工具
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * @return JSON 对象的键值, 空串时为空 Map
     */
    public static Map<String, Object> parseJSON2Map(String json) {
        // Null, empty or whitespace-only input never reaches the parser and yields an empty map
        // that the caller can change.
        if (json == null || json.trim().isEmpty()) {
            return new HashMap<String, Object>();
        }
        return JsonHelper.getBaseInstance().readValue(json, new TypeReference<HashMap<String, Object>>() {
        });
    }
}
