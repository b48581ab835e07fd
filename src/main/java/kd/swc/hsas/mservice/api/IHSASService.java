/*
 * Declares the payroll micro-service operations: decoding stored values, running
 * cloud-collaboration tasks, updating on-hold message status, and saving or deleting salary-tax
 * file relations.
 */
package kd.swc.hsas.mservice.api;

import java.util.Map;

/**
 * 薪酬福利微服务接口
 */
public interface IHSASService {

    String decode(String encryptType, long personId, long salaryfileId, String value);

    void executeCloudColla(String taskCenterId, String payRollActGrpId, String msgSubNo, String eventId,
        String msgPrams);

    void updateOnholdMsgStatus(Long msgId, Map<String, Object> params);

    Map<String, Object> saveOrUpdateSalaryTaxFileRel(Map<String, Object> cond);

    Map<String, Object> deleteSalaryTaxFileRel(String ids);
}
