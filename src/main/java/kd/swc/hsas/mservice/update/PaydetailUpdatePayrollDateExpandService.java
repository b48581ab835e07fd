/*
 * Runs as an upgrade step that only opens a required transaction, marks the result successful and
 * logs the elapsed time; it reads and changes no data. An exception inside the try would be logged
 * and stored with its stack trace in the result, and the transaction would be marked for rollback.
 */
package kd.swc.hsas.mservice.update;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;

public class PaydetailUpdatePayrollDateExpandService implements IUpgradeService {

	private static final Log LOGGER = LogFactory.getLog(PaydetailUpdatePayrollDateExpandService.class);

	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		LOGGER.info("开始进行升级...");
		long startTime = System.currentTimeMillis();
		UpgradeResult result = new UpgradeResult();
		TXHandle txHandle = TX.required();
		try {
			result.setSuccess(true);
		} catch (Exception e) {
			LOGGER.error("Error occurs when PaydetailUpdatePayrollDateExpandService.afterExecuteSqlWithResult", e);
			result.setErrorInfo(ExceptionUtils.getExceptionStackTraceMessage(e));
			result.setSuccess(false);
			txHandle.markRollback();
		} finally {
			txHandle.close();
			long endTime = System.currentTimeMillis();
			LOGGER.info(String.format("升级结束，总耗时：%d（ms）", endTime - startTime));
		}

		return result;
	}

}
