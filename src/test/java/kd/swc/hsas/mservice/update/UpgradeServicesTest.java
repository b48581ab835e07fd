/*
 * Runs each data upgrade service once on a few prepared rows, plus the relate-page cache clear. It
 * checks both the rows each service rewrote and the rows it must leave alone. Every service is
 * started the same way, and a rerun or an empty table must still report success.
 */
package kd.swc.hsas.mservice.update;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.encrypt.EncrypterFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.swc.hsas.mservice.Db;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

class UpgradeServicesTest {

    /**
     * The version and app arguments are fixed; only the success flag of the result is checked.
     */
    private static boolean run(IUpgradeService service) {
        return service.afterExecuteSqlWithResult("1.0", "1", "swc", "test").isSuccess();
    }

    @Test
    void allotDetailsGetTheInfoOfTheirCalcTable() throws Exception {
        Db.reset("INSERT INTO T_HSAS_CALTABLE (FID, FSALARYFILEID, FORGID, FCALCURRENCYID) VALUES (10, 5, 6, 7)",
            "INSERT INTO T_HSAS_ALLOTDETAIL (FID, FCALTABLEID) VALUES (1, 10), (2, 99)");

        assertTrue(run(new AllotDetailUpdateCalTableInfoService()));
        // Detail 1 takes salary file 5, org 6 and currency 7 of table 10; detail 2 points at table
        // 99, which is absent, and keeps zeros.
        assertEquals(asList("1 5 6 7", "2 0 0 0"), Db.column(
            "SELECT FID || ' ' || FSALARYFILEID || ' ' || FORGID || ' ' || FCALCURID FROM T_HSAS_ALLOTDETAIL ORDER BY FID"));
        Db.reset();
        // With no rows at all the upgrade must still succeed.
        assertTrue(run(new AllotDetailUpdateCalTableInfoService()));
    }

    @Test
    void calPayrollTaskDataUpMapsCalcStatusToTaskStatus() throws Exception {
        Db.reset("INSERT INTO T_HSAS_CALPAYROLLTASK (FID, FCALSTATUS) VALUES (1, '8'), (2, '9'), (3, '5')",
            "INSERT INTO T_HSAS_CALPAYROLLTASK_A (FID) VALUES (1), (2), (3)");

        assertTrue(run(new CalPayrollTaskDataUpService()));
        // Calc status 8 becomes task status 2, 9 becomes 3 and 5 becomes 1.
        assertEquals(asList("2", "3", "1"), Db.column("SELECT FTASKSTATUS FROM T_HSAS_CALPAYROLLTASK_A ORDER BY FID"));
    }

    @Test
    void calPayrollTaskUpgradeFillsYearAndMonthFromThePayrollDate() throws Exception {
        Db.reset("INSERT INTO T_HSAS_CALPAYROLLTASK (FID, FPAYROLLDATE, FPAYROLLYEARINT, FPAYROLLMONTHINT) VALUES "
            + "(1, DATE '2024-03-15', 0, 0), (2, DATE '2023-12-01', 2023, 0), (3, DATE '2022-01-01', 2000, 1)");

        assertTrue(run(new CalPayrollTaskUpgradeService()));
        // Only zero parts are filled. Task 1 gets 2024 and 3, task 2 keeps 2023 and gains 12, and
        // task 3 keeps 2000 and 1 despite its 2022 date.
        assertEquals(asList("2024 3", "2023 12", "2000 1"), Db.column(
            "SELECT FPAYROLLYEARINT || ' ' || FPAYROLLMONTHINT FROM T_HSAS_CALPAYROLLTASK ORDER BY FID"));
        // A second run over filled rows must also succeed.
        assertTrue(run(new CalPayrollTaskUpgradeService()));
    }

    @Test
    void payDetailsWithoutCalcTaskGetThatOfTheirCalcTable() throws Exception {
        Db.reset("INSERT INTO T_HSAS_CALTABLE (FID, FCALTASKID) VALUES (10, 7)",
            "INSERT INTO T_HSAS_PAYDETAIL (FID, FCALTABLEID, FCALTASKID) VALUES (1, 10, 0), (2, 10, 3), (3, 99, 0)");

        assertTrue(run(new PaydetailUpdateCaltaskService()));
        // Detail 1 with task 0 takes task 7 of table 10; detail 2 keeps its own task 3; detail 3
        // has no calc table and stays 0.
        assertEquals(asList("7", "3", "0"), Db.column("SELECT FCALTASKID FROM T_HSAS_PAYDETAIL ORDER BY FID"));
    }

    @Test
    void payDetailsGetThePayrollDateOfTheirTask() throws Exception {
        Db.reset("INSERT INTO T_HSAS_CALPAYROLLTASK (FID, FPAYROLLDATE) VALUES (1, DATE '2024-03-15'), "
            + "(2, DATE '2024-04-15')",
            "INSERT INTO T_HSAS_PAYDETAIL (FID, FCALTASKID) VALUES (1, 1), (2, 2), (3, 1)");

        assertTrue(run(new PaydetailUpdatePayrollDateExpandCopyService()));
        // Details 1 and 3 share task 1, so both take its date.
        assertEquals(asList("2024-03-15", "2024-04-15", "2024-03-15"),
            Db.column("SELECT FPAYROLLDATE FROM T_HSAS_PAYDETAIL ORDER BY FID"));
    }

    @Test
    void relatePageCacheClearRemovesTheRelatePageKeysOnly() {
        ISWCAppCache cache = SWCAppCache.get("hsbp");
        cache.put("relatePage_1010zh_CN", "a");
        cache.put("relatePage_1010en_US", "b");
        cache.put("relatePage_2020zh_CN", "c");

        // Both keys under 1010 are cleared and the one under 2020 is kept.
        assertTrue(run(new RelatePageCacheClearService()));
        assertNull(cache.get("relatePage_1010zh_CN", String.class));
        assertNull(cache.get("relatePage_1010en_US", String.class));
        assertEquals("c", cache.get("relatePage_2020zh_CN", String.class));
    }

    @Test
    void paySettingsGetTheNameOfTheirBlankSalaryItem() throws Exception {
        Db.reset("INSERT INTO T_HSBS_SALARYITEM (FID, FNAME) VALUES (1, 'Base pay')",
            "INSERT INTO T_HSAS_PAYSETTINGENT (FENTRYID, FSALARYITEMID, FSALARYITEMSHOW) VALUES (1, 1, ' '), "
                + "(2, 1, 'Kept')",
            "INSERT INTO T_HSAS_PAYSETTINGENTHIS (FENTRYID, FSALARYITEMID) VALUES (1, 1)");

        assertTrue(run(new SalaryAccountPaySettingEditService()));
        // Entry 1 with a blank show name gets the item name, and entry 2's 'Kept' is untouched.
        // The history entry with no show name is filled too.
        assertEquals(asList("Base pay", "Kept"),
            Db.column("SELECT FSALARYITEMSHOW FROM T_HSAS_PAYSETTINGENT ORDER BY FENTRYID"));
        assertEquals(asList("Base pay"), Db.column("SELECT FSALARYITEMSHOW FROM T_HSAS_PAYSETTINGENTHIS"));
    }

    @Test
    void paySettingHistoryMarksOlderVersions() throws Exception {
        Db.reset("INSERT INTO T_HSAS_PAYSETTINGHIS (FID, FDATASTATUS, FISLASTVERSION) VALUES (1, '1', '0'), "
            + "(2, '1', '1')");

        assertTrue(run(new SalaryAccountPaySettingHisEditService()));
        // Row 1, not the last version, turns to status -1; the last version keeps 1.
        assertEquals(asList("-1", "1"), Db.column("SELECT FDATASTATUS FROM T_HSAS_PAYSETTINGHIS ORDER BY FID"));
    }

    @Test
    void encryptUpgradeStoresCiphertextsOfTheAmounts() throws Exception {
        Db.reset("INSERT INTO T_HSAS_CALPAYROLLTASK (FID) VALUES (1)",
            "INSERT INTO T_HSAS_CALTABLE (FID, FCALTASKID) VALUES (10, 1)",
            "INSERT INTO T_HSAS_CALTABLEENTRY (FENTRYID, FID, FCALAMOUNTVALUE, FORIAMOUNTVALUE, FORIAMOUNTVALUE_ENP) "
                + "VALUES (1, 10, 1200.50, 0, NULL), (2, 10, 0, 0.00, NULL), (3, 10, NULL, 5, 'old')");

        assertTrue(run(new SalaryAccountingListEncryptUpgradeService()));
        List<String> cal = Db.column("SELECT FCALAMOUNTVALUE_ENP FROM T_HSAS_CALTABLEENTRY ORDER BY FENTRYID");
        List<String> ori = Db.column("SELECT FORIAMOUNTVALUE_ENP FROM T_HSAS_CALTABLEENTRY ORDER BY FENTRYID");
        // Each amount is stored as its ciphertext: 1200.50 decodes to "1200.50" and the zero
        // original to "0".
        assertEquals("1200.50", EncrypterFactory.getEncrypter().decode(cal.get(0)));
        assertEquals("0", EncrypterFactory.getEncrypter().decode(ori.get(0)));
        // Zeros written as 0 or 0.00 all give the same stored text.
        assertEquals(asList(ori.get(0), ori.get(0)), asList(cal.get(1), ori.get(1)));
        // Different amounts give different ciphertexts.
        assertNotEquals(cal.get(0), ori.get(0));
        // A null amount stays null, and an existing ciphertext, here 'old', is kept.
        assertNull(cal.get(2));
        assertEquals("old", ori.get(2));
    }
}
