// Stand-in for the HR base layer's cloud-collaboration engine, which commands other applications:
// it logs the task it would run, with every field of its info, and does nothing more.
package kd.swc.hsbp.business.cloudcolla;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.vo.CloudCollaExecuteInfo;

public class StandardCloudCollaTaskHelper {

    private static final Log LOGGER = LogFactory.getLog(StandardCloudCollaTaskHelper.class);

    private final CloudCollaExecuteInfo info;

    public StandardCloudCollaTaskHelper(CloudCollaExecuteInfo info) {
        this.info = info;
    }

    public void executeCloudCollaTask() {
        LOGGER.info("cloud-collaboration task {} of app {}: payRollActGrpId={}, msgSubNo={}, eventId={}, msgParams={}",
            info.getTaskCenterId(), info.getAppId(), info.getPayRollActGrpId(), info.getMsgSubNo(), info.getEventId(),
            info.getMsgParams());
    }
}
