// Stand-in for the HR base layer: what a cloud-collaboration task is run with.
package kd.swc.hsbp.common.vo;

import java.util.Map;

/**
 * Carries six values a task runs with, as plain getter-setter pairs without checks; setMsgParams
 * keeps the given map itself.
 */
public class CloudCollaExecuteInfo {

    private String appId;
    private String taskCenterId;
    private String payRollActGrpId;
    private String msgSubNo;
    private String eventId;
    private Map<String, Object> msgParams;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTaskCenterId() {
        return taskCenterId;
    }

    public void setTaskCenterId(String taskCenterId) {
        this.taskCenterId = taskCenterId;
    }

    public String getPayRollActGrpId() {
        return payRollActGrpId;
    }

    public void setPayRollActGrpId(String payRollActGrpId) {
        this.payRollActGrpId = payRollActGrpId;
    }

    public String getMsgSubNo() {
        return msgSubNo;
    }

    public void setMsgSubNo(String msgSubNo) {
        this.msgSubNo = msgSubNo;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Map<String, Object> getMsgParams() {
        return msgParams;
    }

    public void setMsgParams(Map<String, Object> msgParams) {
        this.msgParams = msgParams;
    }
}
