// Stand-in for the HR base layer: JSON through Jackson.
package kd.swc.hsbp.common.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class SWCJSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private SWCJSONUtils() {
    }

    /** Reads json as type parametrized by typeParams, such as ArrayList of Long. */
    public static <T> T cast(String json, Class<?> type, Class<?>[] typeParams) throws IOException {
        return MAPPER.readValue(json, MAPPER.getTypeFactory().constructParametricType(type, typeParams));
    }
}
