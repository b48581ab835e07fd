/*
 * Drives a parallel pass over all pay detail records using the payroll dates of calculation tasks.
 * All task dates are loaded into a map keyed by task id, and all pay detail ids into a list. The
 * ids are cut into sublists of up to 10000, and each sublist is handed, with the shared map and
 * one latch, to a PaydetailPayrollDateUpdateService on the pool. The entry method then waits on
 * the latch and reports success by whether it reached zero in time.
 */
package kd.swc.hsas.mservice.update;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ExceptionUtils;
import kd.swc.hsas.mservice.update.thread.PaydetailPayrollDateUpdateService;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

public class PaydetailUpdatePayrollDateExpandCopyService implements IUpgradeService {
	
	private static final Log LOGGER = LogFactory.getLog(PaydetailUpdatePayrollDateExpandCopyService.class);
	/**
	 * The pool is static, so it is created once and shared by every run, with one thread per
	 * available processor.
	 */
	public static final int MAX_THREAD_COUNT = Runtime.getRuntime().availableProcessors();
	private static final ExecutorService UPDATE_PAYDETAILDATA_POOL = ThreadPools.newExecutorService("UPDATE_PAYDETAILDATA_POOL", MAX_THREAD_COUNT);

	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		LOGGER.info("开始进行升级...");
		long startTime = System.currentTimeMillis();
		UpgradeResult result = new UpgradeResult();
		Map<Long, Date> payrollDateMap = queryPayrollDate();
		List<Long> payDetailIds = queryPayDetailIds();
		int splitNum = 10000;
		List<List<Long>> payDetailIdLists = Lists.partition(payDetailIds, splitNum);
		TXHandle txHandle = TX.required();
		try {
			// The latch count equals the number of sublists: 25000 ids give three sublists (10000,
			// 10000, 5000) and a count of 3. With no pay details the count is 0, and await returns
			// true at once.
			CountDownLatch countDownLatch = new CountDownLatch(payDetailIdLists.size());
			for (List<Long> ids : payDetailIdLists) {
				PaydetailPayrollDateUpdateService service = new PaydetailPayrollDateUpdateService(countDownLatch, ids,
						payrollDateMap);
				UPDATE_PAYDETAILDATA_POOL.submit(service);
			}
			// Waits at most five minutes; on timeout await returns false and the result reports
			// failure, and submitted tasks are not cancelled here.
			boolean await = countDownLatch.await(5, TimeUnit.MINUTES);
			result.setSuccess(await);
			return result;
		} catch (Exception e) {
			LOGGER.error("Error occurs when PaydetailUpdatePayrollDateExpandCopyService.afterExecuteSqlWithResult", e);
			result.setErrorInfo(ExceptionUtils.getExceptionStackTraceMessage(e));
			result.setSuccess(false);
			txHandle.markRollback();
			return result;
		} finally {
			txHandle.close();
			long endTime = System.currentTimeMillis();
			LOGGER.info(String.format("升级结束，总耗时：%d（ms）", endTime - startTime));
		}
	}
	
    private List<Long> queryPayDetailIds() {
        String selectSql = "SELECT FID FROM T_HSAS_PAYDETAIL";
        return SWCDbUtil.query(SWCConstants.SWC_ROUETE, selectSql, null, rs -> {
        	List<Long> listData = new ArrayList<>(10);
            while (rs.next()) {
            	listData.add(rs.getLong("FID"));
            }
            return listData;
        });
    }
    
    private Map<Long, Date> queryPayrollDate() {
        String selectSql = "SELECT FID,FPAYROLLDATE FROM T_HSAS_CALPAYROLLTASK";
        return SWCDbUtil.query(SWCConstants.SWC_ROUETE, selectSql, null, rs -> {
        	Map<Long, Date> mapData = new HashMap<>(16);
            while (rs.next()) {
            	mapData.put(rs.getLong("FID"), rs.getDate("FPAYROLLDATE"));
            }
            return mapData;
        });
    }

}
