/*
 * Writes the status and channel message id of one on-hold message row, found by its id.
 */
package kd.swc.hsas.business.onhold.helper;

import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * On-hold messages (T_HSAS_ONHOLDMSG).
 */
public final class OnHoldMsgHelper {

    private OnHoldMsgHelper() {
    }

    public static void updateMsgStatus(Long msgId, String status, Long channelMsgId) {
        // Array order follows the placeholders: status, channel id, then row id.
        SWCDbUtil.update(SWCConstants.SWC_ROUETE,
            "UPDATE T_HSAS_ONHOLDMSG SET FMSGSTATUS = ?, FCHANNELMSGID = ? WHERE FID = ?",
            new Object[] {status, channelMsgId, msgId});
    }
}
