// Stand-in for the platform: the outcome of an upgrade service. success starts false.
package kd.bos.service.upgrade;

public class UpgradeResult {

    private boolean success;
    private String errorInfo;
    private String el;
    private String log;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getEl() {
        return el;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
