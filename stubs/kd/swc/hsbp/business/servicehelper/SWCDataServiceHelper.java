// Stand-in for the HR base layer's ORM. Entity hsas_xxx lives in table T_HSAS_XXX; property p is
// column F + P, or, where the table has no such column but has F + P + ID, a reference that loads
// as a DynamicObject holding id. id is FID, always loaded. An entry collection (entity.properties
// names its table) loads its rows by their parent link FID; an entry's id is FENTRYID.
package kd.swc.hsbp.business.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

public class SWCDataServiceHelper {

    private static final Properties ENTITIES = loadEntities();

    private final String entityName;
    private final String table;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
        // In this stub the table name follows from the entity name by a fixed rule, whereas the
        // platform's ORM takes each entity's table and fields from its metadata.
        this.table = "T_" + entityName.toUpperCase();
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        Set<String> columns = columns(table);
        List<String> header = new ArrayList<>();
        Map<String, List<String>> entries = new LinkedHashMap<>();
        for (String property : selectProperties.split(",")) {
            property = property.trim();
            int dot = property.indexOf('.');
            if (dot > 0 && ENTITIES.containsKey(entityName + "." + property.substring(0, dot))) {
                entries.computeIfAbsent(property.substring(0, dot), k -> new ArrayList<>())
                    .add(property.substring(dot + 1));
            } else {
                header.add(property);
            }
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table);
        List<Object> params = new ArrayList<>();
        for (int i = 0; i < filters.length; i++) {
            QFilter filter = filters[i];
            sql.append(i == 0 ? " WHERE " : " AND ");
            String column = column(columns, filter.getProperty());
            if ("in".equalsIgnoreCase(filter.getCp())) {
                Collection<?> values = (Collection<?>)filter.getValue();
                sql.append(values.isEmpty() ? "1 = 0" : column + " IN (" + placeholders(values.size()) + ")");
                params.addAll(values);
            } else {
                sql.append(column).append(' ').append(filter.getCp()).append(" ?");
                params.add(filter.getValue());
            }
        }
        Map<Object, DynamicObject> objects = read(sql.toString(), params, "FID", header, columns);
        for (Map.Entry<String, List<String>> entry : entries.entrySet()) {
            loadEntries(objects, entry.getKey(), entry.getValue());
        }
        return objects.values().toArray(new DynamicObject[0]);
    }

    /** Writes each object's header properties back to its row, by id. */
    public void update(DynamicObject[] objects) {
        Set<String> columns = columns(table);
        for (DynamicObject object : objects) {
            write(object, columns, false);
        }
    }

    /** Updates the rows that exist and inserts the others. */
    public void save(DynamicObjectCollection objects) {
        Set<String> columns = columns(table);
        for (DynamicObject object : objects) {
            long count = SWCDbUtil.query(SWCConstants.SWC_ROUETE, "SELECT COUNT(*) FROM " + table + " WHERE FID = ?",
                new Object[] {object.get("id")}, rs -> rs.next() ? rs.getLong(1) : 0L);
            write(object, columns, count == 0);
        }
    }

    private void loadEntries(Map<Object, DynamicObject> parents, String key, List<String> properties) {
        for (DynamicObject parent : parents.values()) {
            parent.set(key, new DynamicObjectCollection());
        }
        if (parents.isEmpty()) {
            return;
        }
        String entryTable = ENTITIES.getProperty(entityName + "." + key);
        String sql = "SELECT * FROM " + entryTable + " WHERE FID IN (" + placeholders(parents.size())
            + ") ORDER BY FENTRYID";
        Map<Object, DynamicObject> rows =
            read(sql, new ArrayList<>(parents.keySet()), "FENTRYID", properties, columns(entryTable));
        for (DynamicObject row : rows.values()) {
            parents.get(row.get("parent")).getDynamicObjectCollection(key).add(row);
        }
    }

    private Map<Object, DynamicObject> read(String sql, List<Object> params, String idColumn, List<String> properties,
        Set<String> columns) {
        return SWCDbUtil.query(SWCConstants.SWC_ROUETE, sql, params.toArray(), rs -> {
            Map<Object, DynamicObject> objects = new LinkedHashMap<>();
            while (rs.next()) {
                DynamicObject object = new DynamicObject();
                object.set("id", rs.getObject(idColumn));
                for (String property : properties) {
                    if (!"id".equals(property)) {
                        object.set(property, value(rs, columns, property));
                    }
                }
                if (!"FID".equals(idColumn)) {
                    object.set("parent", rs.getObject("FID"));
                }
                objects.put(object.get("id"), object);
            }
            return objects;
        });
    }

    private static Object value(ResultSet rs, Set<String> columns, String property) throws SQLException {
        String column = column(columns, property);
        if (column.equals("F" + property.toUpperCase())) {
            return rs.getObject(column);
        }
        DynamicObject reference = new DynamicObject();
        reference.set("id", rs.getObject(column));
        return reference;
    }

    private void write(DynamicObject object, Set<String> columns, boolean insert) {
        List<String> names = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (String property : object.names()) {
            Object value = object.get(property);
            if (!"id".equals(property) && !(value instanceof DynamicObjectCollection)) {
                names.add(column(columns, property));
                params.add(value instanceof DynamicObject ? ((DynamicObject)value).get("id") : value);
            }
        }
        if (names.isEmpty() && !insert) {
            return;
        }
        params.add(object.get("id"));
        String sql;
        if (insert) {
            names.add("FID");
            sql = "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES (" + placeholders(names.size())
                + ")";
        } else {
            sql = "UPDATE " + table + " SET " + String.join(" = ?, ", names) + " = ? WHERE FID = ?";
        }
        SWCDbUtil.update(SWCConstants.SWC_ROUETE, sql, params.toArray());
    }

    private static String column(Set<String> columns, String property) {
        if ("id".equals(property)) {
            return "FID";
        }
        boolean reference = property.endsWith(".id");
        String name = "F" + (reference ? property.substring(0, property.length() - 3) : property).toUpperCase();
        if (!reference && columns.contains(name)) {
            return name;
        }
        if (columns.contains(name + "ID")) {
            return name + "ID";
        }
        throw new IllegalArgumentException("No column for property " + property + " among " + columns);
    }

    private static Set<String> columns(String table) {
        return SWCDbUtil.query(SWCConstants.SWC_ROUETE, "SELECT * FROM " + table + " WHERE 1 = 0", null, rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            Set<String> names = new HashSet<>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                names.add(meta.getColumnName(i).toUpperCase());
            }
            return names;
        });
    }

    private static String placeholders(int count) {
        return String.join(",", Collections.nCopies(count, "?"));
    }

    private static Properties loadEntities() {
        Properties entities = new Properties();
        try (InputStream in = SWCDataServiceHelper.class.getClassLoader().getResourceAsStream("hsas/entity.properties")) {
            if (in != null) {
                entities.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entities;
    }
}
