/*
 * Rewrites the task status of payroll calculation tasks from their calculation status: FCALSTATUS
 * '8' becomes '2', '9' becomes '3', and any other non-null value becomes '1', written to
 * FTASKSTATUS in T_HSAS_CALPAYROLLTASK_A for the same FID. The three id sets are read first,
 * outside the transaction. The three batch updates then run inside one required transaction, so
 * they commit or roll back together.
 */
package kd.swc.hsas.mservice.update;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

public class CalPayrollTaskDataUpService implements IUpgradeService {
	
	private static final Log LOGGER = LogFactory.getLog(CalPayrollTaskDataUpService.class);

	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		LOGGER.info("start data upgrade...");
        long startTime = System.currentTimeMillis();
        UpgradeResult result = new UpgradeResult();
        
        String selectSql = "SELECT FID FROM T_HSAS_CALPAYROLLTASK WHERE FCALSTATUS = '8'";
        Set<Long> taskClosedIds = queryCalTaskIds(selectSql);
        selectSql = "SELECT FID FROM T_HSAS_CALPAYROLLTASK WHERE FCALSTATUS = '9'";
        Set<Long> taskDisusedIds = queryCalTaskIds(selectSql); 
        selectSql = "SELECT FID FROM T_HSAS_CALPAYROLLTASK WHERE FCALSTATUS != '8' AND FCALSTATUS != '9'";
        Set<Long> taskProcessIds = queryCalTaskIds(selectSql);
        
        // An empty set is skipped, so executeBatch is never called without parameters.
        TXHandle txHandle = TX.required();
        try {
        	if (!taskClosedIds.isEmpty()) {
	        	setCalPayrollTaskState(new ArrayList<Long>(taskClosedIds), "2");
	        }
        	if (!taskDisusedIds.isEmpty()) {
	        	setCalPayrollTaskState(new ArrayList<Long>(taskDisusedIds), "3");
	        }
        	if (!taskProcessIds.isEmpty()) {
	        	setCalPayrollTaskState(new ArrayList<Long>(taskProcessIds), "1");
	        }
            result.setSuccess(true);
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            txHandle.markRollback();
            throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
        } finally {
            txHandle.close();
            long endTime = System.currentTimeMillis();
            LOGGER.info(String.format("data upgrade end，cost time：%d(ms)", endTime - startTime));
        }
        return result;
	}
	
	/**
	 * Runs the given select and gathers the FID column into a set; returns an empty set when no
	 * row matches.
	 */
	private Set<Long> queryCalTaskIds(String selectSql) {
        return SWCDbUtil.query(SWCConstants.SWC_ROUETE, selectSql, null, rs -> {
        	Set<Long> setData = new HashSet<>(16);
            while (rs.next()) {
            	setData.add(rs.getLong("FID"));
            }
            return setData;
        });
    }
	
	/**
	 * Builds one parameter pair per id in the order state, id to match the two placeholders, and
	 * sends them all as a single batch.
	 */
	private void setCalPayrollTaskState(List<Long> taskIds, String state) {
		List<Object[]> paramsList = new ArrayList<>(taskIds.size());
		for (Long taskId : taskIds) {
			paramsList.add(new Object[] { state, taskId });
		}
		String updateDataSql = "UPDATE T_HSAS_CALPAYROLLTASK_A SET FTASKSTATUS=? WHERE FID=? ";
		SWCDbUtil.executeBatch(SWCConstants.SWC_ROUETE, updateDataSql, paramsList);
	}
}
