/*
 * Creates or updates the tax-file link of a salary file in T_HSAS_SALARYTAXFILEREL and deletes
 * links by id. Save looks the row up by salary file id, then either changes its tax file or
 * inserts a row with the next id. It returns the map form with the relation id as data. Delete
 * returns the BaseResult object itself, with the deleted-row count as data.
 */
package kd.swc.hsas.business.salaryfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsas.common.enums.ResultStatusEnum;
import kd.swc.hsas.common.utils.BaseResult;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * Relations of salary files to tax files (T_HSAS_SALARYTAXFILEREL), one per salary file.
 */
public final class SalaryTaxFileRelServiceHelper {

    private SalaryTaxFileRelServiceHelper() {
    }

    /** Gives the salary file under "salaryfile" the tax file under "taxfile"; the data is the relation id. */
    public static Map<String, Object> saveOrUpdateSalaryTaxFileRel(Map<String, Object> cond) {
        Object salaryFile = cond.get("salaryfile");
        Object taxFile = cond.get("taxfile");
        // A missing id is answered with a failure map of code 500 and null data rather than an
        // exception.
        if (salaryFile == null || taxFile == null) {
            String msg = ResManager.loadKDString("薪资档案或个税档案为空。", "SalaryTaxFileRelServiceHelper_0",
                "swc-hsas-business", new Object[0]);
            return BaseResult.packageResult(false, ResultStatusEnum.ERROR.getCode(), msg, null);
        }
        // toString then parseLong accepts a Long or numeric text; anything else throws
        // NumberFormatException.
        long salaryFileId = Long.parseLong(salaryFile.toString());
        long taxFileId = Long.parseLong(taxFile.toString());
        Long relId = SWCDbUtil.query(SWCConstants.SWC_ROUETE,
            "SELECT FID FROM T_HSAS_SALARYTAXFILEREL WHERE FSALARYFILEID = ?", new Object[] {salaryFileId},
            rs -> rs.next() ? rs.getLong(1) : null);
        if (relId == null) {
            // The new id is the largest existing FID plus one, or 1 on an empty table.
            relId = SWCDbUtil.query(SWCConstants.SWC_ROUETE,
                "SELECT COALESCE(MAX(FID), 0) + 1 FROM T_HSAS_SALARYTAXFILEREL", null, rs -> {
                    rs.next();
                    return rs.getLong(1);
                });
            SWCDbUtil.update(SWCConstants.SWC_ROUETE,
                "INSERT INTO T_HSAS_SALARYTAXFILEREL (FID, FSALARYFILEID, FTAXFILEID) VALUES (?, ?, ?)",
                new Object[] {relId, salaryFileId, taxFileId});
        } else {
            // An existing row keeps its id and only its tax file changes, so saving 5 to 8 and
            // then 5 to 9 returns the same id twice.
            SWCDbUtil.update(SWCConstants.SWC_ROUETE, "UPDATE T_HSAS_SALARYTAXFILEREL SET FTAXFILEID = ? WHERE FID = ?",
                new Object[] {taxFileId, relId});
        }
        return BaseResult.packageResult(true, ResultStatusEnum.SUCCESS.getCode(), "", relId);
    }

    /** Deletes the relations of these ids; the data is the number deleted. */
    public static BaseResult deleteSalaryTaxFileRel(List<Long> ids) {
        int count = 0;
        // An empty list skips the statement and reports a count of 0.
        if (!ids.isEmpty()) {
            count = SWCDbUtil.update(SWCConstants.SWC_ROUETE, "DELETE FROM T_HSAS_SALARYTAXFILEREL WHERE FID IN ("
                + String.join(",", Collections.nCopies(ids.size(), "?")) + ")", ids.toArray());
        }
        return new BaseResult(true, ResultStatusEnum.SUCCESS.getCode(), "", count);
    }
}
