/*
 * Checks the agency-pay write-back against a small database. A pay result marks bill entries, the
 * bill, pay details and calc tables, and cancelPay turns them back. An unknown operate changes
 * nothing, and a database failure rolls every write back and reaches the caller as a KDException.
 * Each test rebuilds the same one-bill data through Db and hands the service payloads shaped like
 * the finance application's.
 */
package kd.swc.hsas.mservice;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.exception.KDException;

class CasWriteBackServiceImplTest {

    private final CasWriteBackServiceImpl service = new CasWriteBackServiceImpl();

    /** One bill (1) of three entries (11-13) for pay details 101-103 of calc tables 1000 and 2000. */
    private static void oneBill() throws Exception {
        // Bill 1 starts in status B with 3 unpaid entries, all entries at '0', and details and
        // tables at '2'. Detail 101 alone belongs to table 1000; details 102 and 103 belong to
        // table 2000.
        Db.reset("INSERT INTO T_HSAS_AGENCYPAYBILL (FID, FBILLSTATUS, FUNPAYCOUNT) VALUES (1, 'B', 3)",
            "INSERT INTO T_HSAS_AGENCYPAYENT (FENTRYID, FID, FPAYDETAILID, FPAYSTATE) VALUES "
                + "(11, 1, 101, '0'), (12, 1, 102, '0'), (13, 1, 103, '0')",
            "INSERT INTO T_HSAS_PAYDETAIL (FID, FCALTABLEID, FPAYSTATE) VALUES (101, 1000, '2'), (102, 2000, '2'), "
                + "(103, 2000, '2')",
            "INSERT INTO T_HSAS_CALTABLE (FID, FPAYSTATE) VALUES (1000, '2'), (2000, '2')");
    }

    @Test
    void payWritesResultsBackToEntriesBillPayDetailsAndCalcTables() throws Exception {
        oneBill();
        service.execute(param("pay", true, true, false));

        assertEquals(asList("1", "1", "-1"), Db.column("SELECT FPAYSTATE FROM T_HSAS_AGENCYPAYENT ORDER BY FENTRYID"));
        // One failed entry leaves the bill in D with 1 unpaid.
        assertEquals(asList("D 1"), Db.column("SELECT FBILLSTATUS || ' ' || FUNPAYCOUNT FROM T_HSAS_AGENCYPAYBILL"));
        assertEquals(asList("3", "3", "2"), Db.column("SELECT FPAYSTATE FROM T_HSAS_PAYDETAIL ORDER BY FID"));
        // Table 1000 has only paid details, so it turns '3'; table 2000 still has detail 103 at
        // '2'.
        assertEquals(asList("3", "2"), Db.column("SELECT FPAYSTATE FROM T_HSAS_CALTABLE ORDER BY FID"));

        // Resending with every entry paid brings the bill to E with 0 unpaid and both tables to
        // '3'.
        service.execute(param("pay", true, true, true));
        assertEquals(asList("E 0"), Db.column("SELECT FBILLSTATUS || ' ' || FUNPAYCOUNT FROM T_HSAS_AGENCYPAYBILL"));
        assertEquals(asList("3", "3"), Db.column("SELECT FPAYSTATE FROM T_HSAS_CALTABLE ORDER BY FID"));
    }

    @Test
    void cancelPayTurnsThemBackAndAnUnknownOperateWritesNothing() throws Exception {
        oneBill();
        service.execute(param("pay", true, true, true));
        // refund is no known operate, so the bill stays E 0.
        service.execute(param("refund", false, false, false));
        assertEquals(asList("E 0"), Db.column("SELECT FBILLSTATUS || ' ' || FUNPAYCOUNT FROM T_HSAS_AGENCYPAYBILL"));

        // cancelPay marks every entry '-1' and restores the bill, details and tables to their
        // starting state.
        service.execute(param("cancelPay", true, true, true));
        assertEquals(asList("-1", "-1", "-1"), Db.column("SELECT FPAYSTATE FROM T_HSAS_AGENCYPAYENT ORDER BY FENTRYID"));
        assertEquals(asList("B 3"), Db.column("SELECT FBILLSTATUS || ' ' || FUNPAYCOUNT FROM T_HSAS_AGENCYPAYBILL"));
        assertEquals(asList("2", "2", "2"), Db.column("SELECT FPAYSTATE FROM T_HSAS_PAYDETAIL ORDER BY FID"));
        assertEquals(asList("2", "2"), Db.column("SELECT FPAYSTATE FROM T_HSAS_CALTABLE ORDER BY FID"));
    }

    @Test
    void aDatabaseErrorRollsBackTheWriteBackAndReachesTheCaller() throws Exception {
        oneBill();
        try (Connection connection = TX.connect(); Statement statement = connection.createStatement()) {
            // Renaming the column makes any write to the calc-table pay state fail.
            statement.execute("ALTER TABLE T_HSAS_CALTABLE ALTER COLUMN FPAYSTATE RENAME TO FPAYSTATE_OFF");
            try {
                assertThrows(KDException.class, () -> service.execute(param("pay", true, true, true)));
                assertThrows(KDException.class, () -> service.execute(param("cancelPay", true, true, true)));
            } finally {
                // The column is renamed back in finally because Db.reset only deletes rows, so
                // later tests would otherwise meet the broken schema.
                statement.execute("ALTER TABLE T_HSAS_CALTABLE ALTER COLUMN FPAYSTATE_OFF RENAME TO FPAYSTATE");
            }
        }
        // Entries still at '0' and the bill at B 3 show that nothing of either failed call was
        // kept.
        assertEquals(asList("0", "0", "0"), Db.column("SELECT FPAYSTATE FROM T_HSAS_AGENCYPAYENT ORDER BY FENTRYID"));
        assertEquals(asList("B 3"), Db.column("SELECT FBILLSTATUS || ' ' || FUNPAYCOUNT FROM T_HSAS_AGENCYPAYBILL"));
    }

    /** The payload as the finance application hands it: entries 11-13 of bill 1 with these results. */
    private static Map<String, Object> param(String operate, boolean... succeeded) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        // Entry i gets id 11 + i, so param("pay", true, true, false) marks entries 11 and 12
        // succeeded and 13 failed.
        for (int i = 0; i < succeeded.length; i++) {
            DynamicObject entry = new DynamicObject();
            entry.set("sourcebillid", 1L);
            entry.set("sourceentryid", 11L + i);
            entry.set("e_issuccess", succeeded[i]);
            entries.add(entry);
        }
        DynamicObject bill = new DynamicObject();
        bill.set("entry", entries);
        Map<String, Object> param = new HashMap<>();
        param.put("operate", operate);
        param.put("info", new Object[] {bill});
        return param;
    }
}
