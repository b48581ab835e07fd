/*
 * Back-fills the integer payroll year and month columns of payroll calculation tasks from their
 * payroll date. Tasks where either column is still zero are read together with FPAYROLLDATE. One
 * batched update then sets both columns from the year and month that SWCDateTimeUtils extracts
 * from that date. The read happens before the transaction opens; only the update runs inside it,
 * and a failure marks it for rollback and is rethrown as a KDException.
 */
package kd.swc.hsas.mservice.update;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;

public class CalPayrollTaskUpgradeService implements IUpgradeService{
	
	private static final Log LOGGER = LogFactory.getLog(CalPayrollTaskUpgradeService.class);

	@Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        LOGGER.info("开始进行升级...");
        long startTime = System.currentTimeMillis();
        UpgradeResult result = new UpgradeResult();
        List<Map<String, Object>> payrollDateMapList = queryPayrollDate();
        TXHandle txHandle = TX.required();
        try {
        	// With no matching rows the batch is skipped and the run still reports success.
        	if(!payrollDateMapList.isEmpty()){
        		updateData(payrollDateMapList);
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
            LOGGER.info(String.format("升级结束，总耗时：%d（ms）", endTime - startTime));
        }
        return result;
    }
	
	private List<Map<String, Object>> queryPayrollDate() {
		StringBuilder queryTaskSql = new StringBuilder("SELECT ");
		// Because of the OR, a task with only one zero column is selected too, and both of its
		// columns are then overwritten from the date.
		queryTaskSql.append("FID,FPAYROLLDATE FROM T_HSAS_CALPAYROLLTASK ").append("WHERE FPAYROLLYEARINT=0 OR FPAYROLLMONTHINT=0");
        return SWCDbUtil.query(SWCConstants.SWC_ROUETE,
        		queryTaskSql.toString(), null, new ResultSetHandler<List<Map<String, Object>>>() {
            public List<Map<String, Object>> handle(ResultSet rs) throws Exception {
            	// Each row becomes a map with keys payrollId (a Long) and payrollDate (a
            	// java.sql.Date, which is a java.util.Date); updateData reads the same keys and
            	// casts back to those types.
            	List<Map<String, Object>> payrollDateMapList = new ArrayList<>(10);
                while (rs.next()) {
                	Map<String, Object> payrollDateMap = new HashMap<>();
                	Long payrollId = rs.getLong("FID");
                    Date payrollDate = rs.getDate("FPAYROLLDATE");
                    payrollDateMap.put("payrollId", payrollId);
                    payrollDateMap.put("payrollDate", payrollDate);
                    payrollDateMapList.add(payrollDateMap);
                }
                return payrollDateMapList;
            }
        });
    }
	
	private void updateData(List<Map<String, Object>> payrollDateMapList){
		List<Object[]> paramsList = new ArrayList<>(payrollDateMapList.size());
		for (Map<String, Object> payrollMap : payrollDateMapList) {
			Date payrollDate = (Date)payrollMap.get("payrollDate");
			int year = SWCDateTimeUtils.getYear(payrollDate);
			int month = SWCDateTimeUtils.getMonth(payrollDate);
			Long pkId = (Long)payrollMap.get("payrollId");
			// The order year, month, id matches the placeholders of the update statement below.
			paramsList.add(new Object[]{year, month, pkId});
		}
		String updateDataSql = "UPDATE T_HSAS_CALPAYROLLTASK "
        		+ "SET FPAYROLLYEARINT=? ,FPAYROLLMONTHINT=? WHERE FID=?";
		SWCDbUtil.executeBatch(SWCConstants.SWC_ROUETE, updateDataSql, paramsList);
	}
}
