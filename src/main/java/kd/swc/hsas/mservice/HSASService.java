/*
 * Serves the payroll microservice calls by handing each one to a helper: decoding an encrypted
 * value, running a cloud collaboration task, updating an on-hold message status, and saving or
 * deleting salary–tax file relations. Most methods pass their arguments straight through.
 * updateOnholdMsgStatus maps a state string to a status code, and deleteSalaryTaxFileRel checks
 * and parses its JSON id list before deleting.
 */
package kd.swc.hsas.mservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsas.business.cloudcolla.HSASCloudCollaExecuteHelper;
import kd.swc.hsas.business.encrypt.MultiEncryptHelper;
import kd.swc.hsas.business.onhold.helper.OnHoldMsgHelper;
import kd.swc.hsas.business.salaryfile.SalaryTaxFileRelServiceHelper;
import kd.swc.hsas.common.enums.ResultStatusEnum;
import kd.swc.hsas.common.utils.BaseResult;
import kd.swc.hsas.mservice.api.IHSASService;
import kd.swc.hsbp.business.cloudcolla.StandardCloudCollaTaskHelper;
import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CloudCollaExecuteInfo;

/**
 * 薪酬福利微服务接口
 */
public class HSASService implements IHSASService {

    @Override
    public String decode(String encryptType, long personId, long salaryfileId, String value) {
        // The person id and salary file id go to the helper along with the encryption type and the
        // value.
        return MultiEncryptHelper.decode(encryptType, personId, salaryfileId, value);
    }

    @Override
    public void executeCloudColla(String taskCenterId, String payRollActGrpId, String msgSubNo, String eventId,
        String msgPrams) {
        // Builds execution info from the five message fields, then hands it to a new standard task
        // helper to run.
        CloudCollaExecuteInfo cloudCollaExecuteInfo = HSASCloudCollaExecuteHelper.getInstance()
            .constructHSASCloudCollaExecuteInfo(taskCenterId, payRollActGrpId, msgSubNo, eventId, msgPrams);
        new StandardCloudCollaTaskHelper(cloudCollaExecuteInfo).executeCloudCollaTask();
    }

    @Override
    public void updateOnholdMsgStatus(Long msgId, Map<String, Object> params) {
        // A non-String "state" or a non-Long "channelMsgId" throws a ClassCastException. "success"
        // is stored as status "4" and "fail" as "3"; any other state leaves the message unchanged.
        String status = (String)params.get("state");
        Long channelMsgId = (Long)params.get("channelMsgId");
        if (SWCStringUtils.equals(status, "success")) {
            OnHoldMsgHelper.updateMsgStatus(msgId, "4", channelMsgId);
        } else if (SWCStringUtils.equals(status, "fail")) {
            OnHoldMsgHelper.updateMsgStatus(msgId, "3", channelMsgId);
        }
    }

    @Override
    public Map<String, Object> saveOrUpdateSalaryTaxFileRel(Map<String, Object> cond) {
        return SalaryTaxFileRelServiceHelper.saveOrUpdateSalaryTaxFileRel(cond);
    }

    @Override
    public Map<String, Object> deleteSalaryTaxFileRel(String ids) {
        // An empty id string gets an error result with a localized "parameter empty" message, and
        // nothing is deleted.
        if (SWCStringUtils.isEmpty(ids)) {
            String msg = ResManager.loadKDString("参数为空。", "HSASService_01", "swc-hsas-mservice", new Object[0]);
            return BaseResult.packageResult(false, ResultStatusEnum.ERROR.getCode(), msg, null);
        }
        try {
            // The ids must be a JSON array of numbers, so "[101,102]" becomes a List of Long.
            // Malformed JSON raises an IOException, which is answered with an error result rather
            // than thrown.
            List<Long> idList = SWCJSONUtils.cast(ids, ArrayList.class, new Class[] {Long.class});
            return SalaryTaxFileRelServiceHelper.deleteSalaryTaxFileRel(idList).toMap(false);
        } catch (IOException e) {
            String msg = ResManager.loadKDString("参数不符合规范。", "HSASService_02", "swc-hsas-mservice", new Object[0]);
            return BaseResult.packageResult(false, ResultStatusEnum.ERROR.getCode(), msg, null);
        }
    }

}
