/*
 * Marks every pay-setting history row that is not the latest version with data status -1, as one
 * UPDATE inside a required transaction. A failure marks the transaction for rollback and is
 * rethrown wrapped in a KDException.
 */
package kd.swc.hsas.mservice.update;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * 薪酬算薪-发薪标准-历史版本数据状态修复
 */
public class SalaryAccountPaySettingHisEditService implements IUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(SalaryAccountPaySettingHisEditService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        LOGGER.info("开始进行升级...");
        long startTime = System.currentTimeMillis();
        UpgradeResult result = new UpgradeResult();
        // The finally block closes this handle, which commits unless markRollback was called in
        // the catch.
        TXHandle txHandle = TX.required();
        try {
            updatePaySettingHis();
            result.setSuccess(true);
            return result;
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            // 回滚事务
            txHandle.markRollback();
            throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
        } finally {
            txHandle.close();
            long endTime = System.currentTimeMillis();
            LOGGER.info(String.format("升级结束，总耗时：%d（ms）", endTime - startTime));
        }
    }

    private void updatePaySettingHis() {
        /*
        业务数据历史版本发薪标准数据状态修复
            非最新版本的数据状态统一更新为-1（T_HSAS_PAYSETTINGHIS）
         */
        StringBuilder updateSqlBuilder = new StringBuilder();
        updateSqlBuilder.append("UPDATE T_HSAS_PAYSETTINGHIS");
        updateSqlBuilder.append(" SET FDATASTATUS = ?");
        // Rows already at -1 are excluded, so a rerun updates nothing, and rows whose
        // FISLASTVERSION is not '0' keep their status.
        updateSqlBuilder.append(" WHERE FISLASTVERSION ='0' and FDATASTATUS != '-1'");
        // The -1 status is bound as the single parameter for SET, while the WHERE values are
        // written inline.
        SWCDbUtil.update(SWCConstants.SWC_ROUETE, updateSqlBuilder.toString(), new Object[]{"-1"});
    }

}
