// Stand-in for the platform: a data object of named properties. A dotted name such as
// "paydetail.id" reads through the referenced object.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return values.get(name);
        }
        Object ref = values.get(name.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject)ref).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    /** The property names in the order they were set. */
    public Iterable<String> names() {
        return values.keySet();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number)value).longValue() : Long.parseLong(value.toString());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean)value : Boolean.parseBoolean(String.valueOf(value));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection)get(name);
    }
}
