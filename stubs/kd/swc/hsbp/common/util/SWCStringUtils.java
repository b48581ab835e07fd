// Stand-in for the HR base layer: null-safe string helpers.
package kd.swc.hsbp.common.util;

import java.util.Objects;

public final class SWCStringUtils {

    private SWCStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
