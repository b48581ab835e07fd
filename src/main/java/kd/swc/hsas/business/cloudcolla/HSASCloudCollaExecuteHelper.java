/*
 * Fills a CloudCollaExecuteInfo for the payroll app from the task, group, message and event ids a
 * caller passes, turning the message parameter JSON into a map on the way.
 */
package kd.swc.hsas.business.cloudcolla;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CloudCollaExecuteInfo;

/**
 * Builds what a cloud-collaboration task of the payroll app runs with.
 */
public final class HSASCloudCollaExecuteHelper {

    private static final String APP_ID = "hsas";

    /**
     * The class keeps no per-call state, so the one eager instance serves every caller.
     */
    private static final HSASCloudCollaExecuteHelper INSTANCE = new HSASCloudCollaExecuteHelper();

    private HSASCloudCollaExecuteHelper() {
    }

    public static HSASCloudCollaExecuteHelper getInstance() {
        return INSTANCE;
    }

    /** msgPrams: the message parameters as a JSON object. */
    public CloudCollaExecuteInfo constructHSASCloudCollaExecuteInfo(String taskCenterId, String payRollActGrpId,
        String msgSubNo, String eventId, String msgPrams) {
        CloudCollaExecuteInfo info = new CloudCollaExecuteInfo();
        info.setAppId(APP_ID);
        info.setTaskCenterId(taskCenterId);
        info.setPayRollActGrpId(payRollActGrpId);
        info.setMsgSubNo(msgSubNo);
        info.setEventId(eventId);
        try {
            // Empty text gives an empty map; otherwise the JSON object is read into a String-keyed
            // map, so {"period":"2024-03"} becomes {period=2024-03}.
            info.setMsgParams(SWCStringUtils.isEmpty(msgPrams) ? new HashMap<>(0)
                : SWCJSONUtils.cast(msgPrams, HashMap.class, new Class[] {String.class, Object.class}));
        } catch (IOException e) {
            // A parse IOException reaches the caller unchecked, so the method declares no throws.
            throw new UncheckedIOException(e);
        }
        return info;
    }
}
