// Stand-in for the platform: one row of a DataSet, read by column name.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    /** values: column names in upper case. */
    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String column) {
        Object value = values.get(column.toUpperCase());
        return value == null ? null : ((Number)value).longValue();
    }

    public BigDecimal getBigDecimal(String column) {
        Object value = values.get(column.toUpperCase());
        return value == null || value instanceof BigDecimal ? (BigDecimal)value : new BigDecimal(value.toString());
    }
}
