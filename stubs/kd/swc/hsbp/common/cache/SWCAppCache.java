// Stand-in for the HR base layer: one in-memory cache per application number.
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SWCAppCache implements ISWCAppCache {

    /**
     * Entries stay in this process's memory, whereas the platform's application cache is
     * distributed and shared between servers.
     */
    private static final Map<String, SWCAppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> entries = new ConcurrentHashMap<>();

    private SWCAppCache() {
    }

    public static ISWCAppCache get(String appNumber) {
        return CACHES.computeIfAbsent(appNumber, app -> new SWCAppCache());
    }

    @Override
    public void put(String key, Object value) {
        entries.put(key, value);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(entries.get(key));
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }
}
