/*
 * Backfills the calc task of pay details from their calc table in one SQL update and logs how many
 * rows changed.
 */
package kd.swc.hsas.mservice.update.thread;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * 按核算表数据更新发放明细
 */
public final class PaydetailHelper {

    private static final Log LOGGER = LogFactory.getLog(PaydetailHelper.class);

    private PaydetailHelper() {
    }

    /** Every pay detail without a calc task gets the calc task of its calc table. */
    public static boolean updateCalTaskByCalTable() {
        // The EXISTS test leaves a detail whose calc table is absent at 0, instead of letting the
        // subquery set it to NULL.
        String sql = "UPDATE T_HSAS_PAYDETAIL P SET FCALTASKID = "
            + "(SELECT C.FCALTASKID FROM T_HSAS_CALTABLE C WHERE C.FID = P.FCALTABLEID) "
            + "WHERE P.FCALTASKID = ? AND EXISTS (SELECT 1 FROM T_HSAS_CALTABLE C WHERE C.FID = P.FCALTABLEID)";
        // A calc task of 0 is what marks a detail as lacking one.
        int count = SWCDbUtil.update(SWCConstants.SWC_ROUETE, sql, new Object[] {0L});
        LOGGER.info("calc task set on {} pay details", count);
        return true;
    }
}
