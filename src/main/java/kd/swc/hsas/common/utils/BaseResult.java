/*
 * Holds an immutable service answer and renders it as an ordered map for callers that expect plain
 * maps.
 */
package kd.swc.hsas.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result a service answers with: success, code, message and data.
 */
public class BaseResult {

    private final boolean success;
    private final String code;
    private final String message;
    private final Object data;

    public BaseResult(boolean success, String code, String message, Object data) {
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static Map<String, Object> packageResult(boolean success, String code, String message, Object data) {
        // The packaged map always carries a data key, null data included.
        return new BaseResult(success, code, message, data).toMap(true);
    }

    public Map<String, Object> toMap(boolean withData) {
        Map<String, Object> map = new LinkedHashMap<>(4);
        map.put("success", success);
        map.put("code", code);
        map.put("message", message);
        // With withData false the data key is left out, not set to null; the LinkedHashMap keeps
        // the keys in insertion order.
        if (withData) {
            map.put("data", data);
        }
        return map;
    }
}
