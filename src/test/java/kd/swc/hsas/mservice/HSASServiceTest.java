/*
 * Exercises the HSASService operations against the in-memory tables. It covers decoding a value
 * the encrypt upgrade stored, handing a cloud-collaboration info to the engine and mapping on-hold
 * message states. It also covers saving and deleting salary-tax file relations, including the
 * error answers for missing or malformed input.
 */
package kd.swc.hsas.mservice;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.swc.hsas.mservice.update.SalaryAccountingListEncryptUpgradeService;

class HSASServiceTest {

    private final HSASService service = new HSASService();

    @Test
    void decodeGivesBackTheAmountTheEncryptUpgradeStored() throws Exception {
        Db.reset("INSERT INTO T_HSAS_CALPAYROLLTASK (FID) VALUES (1)",
            "INSERT INTO T_HSAS_CALTABLE (FID, FCALTASKID) VALUES (10, 1)",
            "INSERT INTO T_HSAS_CALTABLEENTRY (FENTRYID, FID, FCALAMOUNTVALUE, FORIAMOUNTVALUE) VALUES (1, 10, 1200.50, 3)");
        // The upgrade writes the ciphertext of the calc amount into FCALAMOUNTVALUE_ENP, which
        // decode must turn back into the amount.
        new SalaryAccountingListEncryptUpgradeService().afterExecuteSqlWithResult("1.0", "1", "swc", "t");
        String stored = Db.column("SELECT FCALAMOUNTVALUE_ENP FROM T_HSAS_CALTABLEENTRY").get(0);

        // Person 2 and salary file 3 match no row, so the result rests on the stored text alone.
        assertEquals("1200.50", service.decode("1", 2L, 3L, stored));
    }

    @Test
    void executeCloudCollaHandsTheEngineAnInfoOfItsArguments() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The engine's output is read from System.err, which finally restores even when the call
        // throws.
        System.setErr(new PrintStream(log, true));
        try {
            service.executeCloudColla("task9", "grp8", "sub7", "event6", "{\"period\":\"2024-03\"}");
        } finally {
            System.setErr(err);
        }
        String line = new String(log.toByteArray(), StandardCharsets.UTF_8);
        // The last part shows that the JSON parameter arrived as a parsed map.
        for (String part : asList("task9", "app hsas", "grp8", "sub7", "event6", "{period=2024-03}")) {
            assertTrue(line.contains(part), line);
        }
    }

    @Test
    void updateOnholdMsgStatusMapsTheStateToAStatus() throws Exception {
        Db.reset("INSERT INTO T_HSAS_ONHOLDMSG (FID, FMSGSTATUS) VALUES (1, '1'), (2, '1'), (3, '1')");
        service.updateOnholdMsgStatus(1L, params("success", 91L));
        service.updateOnholdMsgStatus(2L, params("fail", 92L));
        service.updateOnholdMsgStatus(3L, params("pending", 93L));

        // success maps to status 4 and fail to 3, each with its channel id; pending leaves status
        // 1 and channel id 0.
        assertEquals(asList("1 4 91", "2 3 92", "3 1 0"),
            Db.column("SELECT FID || ' ' || FMSGSTATUS || ' ' || FCHANNELMSGID FROM T_HSAS_ONHOLDMSG ORDER BY FID"));
    }

    @Test
    void saveOrUpdateSalaryTaxFileRelInsertsThenUpdatesAndRejectsAMissingId() throws Exception {
        Db.reset();
        Map<String, Object> cond = new HashMap<>();
        cond.put("salaryfile", 5L);
        cond.put("taxfile", 8L);
        Object relId = service.saveOrUpdateSalaryTaxFileRel(cond).get("data");
        cond.put("taxfile", 9L);
        // The second save changes the tax file of salary file 5 from 8 to 9. It must return the
        // same relation id and leave one row.
        Map<String, Object> updated = service.saveOrUpdateSalaryTaxFileRel(cond);

        assertEquals(relId, updated.get("data"));
        assertEquals(asList(relId + " 5 9"),
            Db.column("SELECT FID || ' ' || FSALARYFILEID || ' ' || FTAXFILEID FROM T_HSAS_SALARYTAXFILEREL"));
        cond.remove("taxfile");
        // Without a tax file the answer is a failure.
        assertEquals(false, service.saveOrUpdateSalaryTaxFileRel(cond).get("success"));
    }

    @Test
    void deleteSalaryTaxFileRelDeletesTheListedRowsAndRejectsBadIds() throws Exception {
        Db.reset("INSERT INTO T_HSAS_SALARYTAXFILEREL (FID, FSALARYFILEID) VALUES (1, 11), (2, 12), (3, 13)");

        // Ids come as JSON array text.
        assertEquals(true, service.deleteSalaryTaxFileRel("[1,2]").get("success"));
        assertEquals(asList("3"), Db.column("SELECT FID FROM T_HSAS_SALARYTAXFILEREL"));
        // Both empty and non-JSON text give code 500.
        assertEquals("500", service.deleteSalaryTaxFileRel("").get("code"));
        assertEquals("500", service.deleteSalaryTaxFileRel("not json").get("code"));
    }

    private static Map<String, Object> params(String state, Long channelMsgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("state", state);
        params.put("channelMsgId", channelMsgId);
        return params;
    }
}
