package kd.swc.hsas.mservice.update.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * Sets the payroll date of a chunk of pay details to that of their calc task, then counts the latch
 * down. A chunk that fails does not count down, so the caller's wait reports the upgrade as failed.
 */
public class PaydetailPayrollDateUpdateService implements Runnable {

    private static final Log LOGGER = LogFactory.getLog(PaydetailPayrollDateUpdateService.class);

    private final CountDownLatch countDownLatch;
    private final List<Long> ids;
    private final Map<Long, Date> payrollDateMap;

    /** payrollDateMap: the payroll date of each calc task, by task id. */
    public PaydetailPayrollDateUpdateService(CountDownLatch countDownLatch, List<Long> ids,
        Map<Long, Date> payrollDateMap) {
        this.countDownLatch = countDownLatch;
        this.ids = ids;
        this.payrollDateMap = payrollDateMap;
    }

    @Override
    public void run() {
        try {
            String sql = "SELECT FID, FCALTASKID FROM T_HSAS_PAYDETAIL WHERE FID IN ("
                + String.join(",", Collections.nCopies(ids.size(), "?")) + ")";
            List<Object[]> paramsList = SWCDbUtil.query(SWCConstants.SWC_ROUETE, sql, ids.toArray(), rs -> {
                List<Object[]> params = new ArrayList<>(ids.size());
                while (rs.next()) {
                    long taskId = rs.getLong("FCALTASKID");
                    if (payrollDateMap.containsKey(taskId)) {
                        params.add(new Object[] {payrollDateMap.get(taskId), rs.getLong("FID")});
                    }
                }
                return params;
            });
            SWCDbUtil.executeBatch(SWCConstants.SWC_ROUETE, "UPDATE T_HSAS_PAYDETAIL SET FPAYROLLDATE = ? WHERE FID = ?",
                paramsList);
            countDownLatch.countDown();
        } catch (RuntimeException e) {
            LOGGER.error("Error occurs when updating the payroll date of pay details", e);
        }
    }
}
