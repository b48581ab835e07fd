/*
 * Runs as an upgrade step that hands all work to PaydetailHelper.updateCalTaskByCalTable and
 * reports its boolean outcome as the result's success flag.
 */
package kd.swc.hsas.mservice.update;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.swc.hsas.mservice.update.thread.PaydetailHelper;

/**
 * 按核算表数据更新核算任务
 *
 */
public class PaydetailUpdateCaltaskService implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        return updateCalTaskByCalTable();
    }

    private UpgradeResult updateCalTaskByCalTable() {
        UpgradeResult result = new UpgradeResult();
        boolean isSuccess = PaydetailHelper.updateCalTaskByCalTable();
        result.setSuccess(isSuccess);
        return result;
    }

}
