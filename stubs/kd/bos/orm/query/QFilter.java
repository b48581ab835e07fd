// Stand-in for the platform: one condition of an ORM query ("=", "!=", "in" with a collection).
package kd.bos.orm.query;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCp() {
        return cp;
    }

    public Object getValue() {
        return value;
    }
}
