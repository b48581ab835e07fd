/*
 * Resets and reads test rows in the in-memory database through plain JDBC, each call on its own
 * connection from TX.connect.
 */
package kd.swc.hsas.mservice;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.tx.TX;

/** Test data in the in-memory database that the tests' swc.db.url names. */
public final class Db {

    /**
     * Every table any test fills must be listed here, or its rows survive a reset into the next
     * test.
     */
    private static final String[] TABLES = {"T_HSAS_CALPAYROLLTASK", "T_HSAS_CALPAYROLLTASK_A", "T_HSAS_CALTABLE",
        "T_HSAS_CALTABLEENTRY", "T_HSAS_ALLOTDETAIL", "T_HSAS_PAYDETAIL", "T_HSAS_AGENCYPAYBILL", "T_HSAS_AGENCYPAYENT",
        "T_HSBS_SALARYITEM", "T_HSAS_PAYSETTINGENT", "T_HSAS_PAYSETTINGENTHIS", "T_HSAS_PAYSETTINGHIS",
        "T_HSAS_ONHOLDMSG", "T_HSAS_SALARYTAXFILEREL"};

    private Db() {
    }

    /** Empties every table, then runs the statements. */
    public static void reset(String... statements) throws Exception {
        try (Connection connection = TX.connect(); Statement statement = connection.createStatement()) {
            for (String table : TABLES) {
                statement.execute("DELETE FROM " + table);
            }
            // Statements run only after every table is emptied, so a reset with no statements just
            // leaves every table empty.
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }

    /** The values of one column, row after row, as text. */
    public static List<String> column(String sql) throws Exception {
        List<String> values = new ArrayList<>();
        try (Connection connection = TX.connect(); Statement statement = connection.createStatement();
            ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next()) {
                // Each value comes back as the database's text, so DATE '2024-03-15' reads as
                // "2024-03-15"; no rows give an empty list.
                values.add(rs.getString(1));
            }
        }
        return values;
    }
}
