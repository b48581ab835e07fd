// Stand-in for the HR base layer: list helpers, through Guava.
package kd.swc.hsbp.common.util;

import java.util.List;

import com.google.common.collect.Lists;

public final class SWCListUtils {

    private SWCListUtils() {
    }

    /** Consecutive sublists of at most size elements. */
    public static <T> List<List<T>> split(List<T> list, int size) {
        return Lists.partition(list, size);
    }
}
