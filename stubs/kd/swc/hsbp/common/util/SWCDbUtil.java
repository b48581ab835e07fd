// Stand-in for the HR base layer: SQL over JDBC with bound parameters, on the thread's open
// transaction, else on an auto-commit connection. SQL errors are rethrown unchecked.
package kd.swc.hsbp.common.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public final class SWCDbUtil {

    private interface Work<T> {
        T run(Connection connection) throws Exception;
    }

    private SWCDbUtil() {
    }

    /**
     * The route is ignored here, as it is in update and executeBatch, so every statement goes to
     * the one database of TX. The platform picks the database by its route.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(connection -> {
            try (PreparedStatement statement = prepare(connection, sql, params);
                ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    /** Returns the number of rows changed. */
    public static int update(DBRoute route, String sql, Object[] params) {
        return run(connection -> {
            try (PreparedStatement statement = prepare(connection, sql, params)) {
                return statement.executeUpdate();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (Object[] params : paramsList) {
                    bind(statement, params);
                    statement.addBatch();
                }
                return statement.executeBatch();
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    values.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        });
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }

    private static <T> T run(Work<T> work) {
        Connection open = TX.current();
        try {
            if (open != null) {
                return work.run(open);
            }
            try (Connection connection = TX.connect()) {
                return work.run(connection);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }
}
