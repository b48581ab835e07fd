/*
 * Back-fills the salary item name shown on pay-setting entries, both current and history, from the
 * salary item table during an upgrade. The entry point reads every item ID and name into one map,
 * then passes that same map to two update steps, one per entry table, all inside one required
 * transaction. Any failure marks the transaction for rollback and is rethrown as a KDException, so
 * neither table keeps a partial fill.
 */
package kd.swc.hsas.mservice.update;

import java.util.HashMap;
import java.util.Map;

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
 * 薪酬算薪-发薪标准-薪资项目名称回填
 */
public class SalaryAccountPaySettingEditService implements IUpgradeService {

    private static final Log LOGGER = LogFactory.getLog(SalaryAccountPaySettingEditService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        LOGGER.info("开始进行升级...");
        long startTime = System.currentTimeMillis();
        UpgradeResult result = new UpgradeResult();
        // Both updates join this transaction; the finally block closes it, which commits on
        // success or rolls back after markRollback.
        TXHandle txHandle = TX.required();
        try {
            Map<Long, String> salaryItemNames = querySalaryItem();
            updatePaySetting(salaryItemNames);
            updatePaySettingHis(salaryItemNames);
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

    private Map<Long, String> querySalaryItem() {
        // 1. 查询基础信息表
        String selectSql = "SELECT FID,FNAME FROM T_HSBS_SALARYITEM";
        // Builds an ID-to-name map from all salary items; an empty table yields an empty map, and
        // both updates then do nothing.
        return SWCDbUtil.query(SWCConstants.SWC_ROUETE, selectSql, null, rs -> {
            Map<Long, String> mapData = new HashMap<>(16);
            while (rs.next()) {
                mapData.put(rs.getLong("FID"), rs.getString("FNAME"));
            }
            return mapData;
        });
    }

    private void updatePaySetting(Map<Long, String> salaryItemNames) {
         /*
        2. 业务数据最新版本的发薪标准
            逻辑都是通过字段 薪资项目（FSALARYITEMID）-> 薪资项目名称（FSALARYITEMSHOW）
           循环遍历逐条更新T_HSAS_PAYSETTINGENT
         */
        StringBuilder updateSqlBuilder = new StringBuilder();
        updateSqlBuilder.append("UPDATE T_HSAS_PAYSETTINGENT");
        updateSqlBuilder.append(" SET FSALARYITEMSHOW = ?");
        // Only rows whose shown name is still a single space are touched, so names already filled
        // are kept and a rerun changes nothing.
        updateSqlBuilder.append(" WHERE FSALARYITEMSHOW=' ' and FSALARYITEMID = ?");
        // 使用 entrySet() 遍历
        for (Map.Entry<Long, String> entry : salaryItemNames.entrySet()) {
            Long id = entry.getKey();
            String name = entry.getValue();
            // 执行简单的单条更新
            SWCDbUtil.update(SWCConstants.SWC_ROUETE, updateSqlBuilder.toString(), new Object[]{name, id});
        }
    }

    private void updatePaySettingHis(Map<Long, String> salaryItemNames) {
        /*
        3. 业务数据已处理的历史版本的发薪标准
            循环遍历逐条更新T_HSAS_PAYSETTINGENTHIS
         */
        StringBuilder updateSqlBuilder = new StringBuilder();
        updateSqlBuilder.append("UPDATE T_HSAS_PAYSETTINGENTHIS");
        updateSqlBuilder.append(" SET FSALARYITEMSHOW = ?");
        // The same single-space guard as the current-version update, applied to the history entry
        // table with the same map.
        updateSqlBuilder.append(" WHERE FSALARYITEMSHOW=' ' and FSALARYITEMID = ?");
        // 使用 entrySet() 遍历
        for (Map.Entry<Long, String> entry : salaryItemNames.entrySet()) {
            Long id = entry.getKey();
            String name = entry.getValue();
            // 执行简单的单条更新
            SWCDbUtil.update(SWCConstants.SWC_ROUETE, updateSqlBuilder.toString(), new Object[]{name, id});
        }
    }
}
