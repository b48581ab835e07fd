/*
 * Writes the payment outcome of finance-side agency pay bills back onto the payroll agency pay
 * bills, their pay details and the calculation table. execute reads the operation and the bill
 * array from a parameter map, and pay or cancelPay collects source entry and bill ids from each
 * bill's "entry" rows. Inside one new transaction, the entry pay states are written first by SQL,
 * so that updatePayBill's recount of every entry on each bill reads the new states. updatePayBill
 * then passes the affected pay detail ids on to updatePayBillPayDetail, which refreshes the
 * calculation table pay state.
 */
package kd.swc.hsas.mservice;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsas.business.agencypay.AgencyPayWriteBackService;
import kd.swc.hsas.common.enums.PayStateEnum;
import kd.swc.hsas.mservice.api.CasWriteBackService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class CasWriteBackServiceImpl implements CasWriteBackService {

    /** 目标单据参数KEY */
    protected static final String TARGET_BILL_LIST = "info";

    private static Log logger = LogFactory.getLog(CasWriteBackServiceImpl.class);

    @SuppressWarnings("unchecked")
    @Override
    public void execute(Object synParam) {
        // The parameter must be a Map holding a String under "operate" and an Object array of
        // DynamicObject bills under "info". Any other shape fails with a ClassCastException, and a
        // null operate makes the string switch throw a NullPointerException.
        Map<String, Object> agentPayWbParam = (Map<String, Object>)synParam;
        String operate = (String)agentPayWbParam.get("operate");
        ArrayList<Object> agentBillList =
            new ArrayList<>(Arrays.asList((Object[])agentPayWbParam.get(TARGET_BILL_LIST)));
        // An operate value other than "pay" or "cancelPay" falls to default and writes nothing
        // back.
        switch (operate) {
            case "pay":
                pay(agentBillList);
                break;
            case "cancelPay":
                cancelPay(agentBillList);
                break;
            default:
                break;
        }
    }

    /**
     * Sorts each source entry id by its e_issuccess flag. If one id were flagged both ways in
     * different bills, the fail update runs second, so its -1 state is what remains in the table.
     */
    private void pay(ArrayList<Object> agentBillList) {
        // 获取分录id
        Set<Long> succeedEntIds = new HashSet<>(16);
        Set<Long> failEntIds = new HashSet<>(16);
        Set<Long> updateBillIds = new HashSet<>(16);
        for (Object billObj : agentBillList) {
            DynamicObject dyObj = (DynamicObject)billObj;
            DynamicObjectCollection entry = dyObj.getDynamicObjectCollection("entry");
            for (DynamicObject ent : entry) {
                // 获取来源分录id
                long srcEntId = ent.getLong("sourceentryid");
                if (ent.getBoolean("e_issuccess")) {
                    succeedEntIds.add(srcEntId);
                } else {
                    failEntIds.add(srcEntId);
                }
                long srcBillId = ent.getLong("sourcebillid");
                updateBillIds.add(srcBillId);
            }
        }

        // requiresNew runs the write-back apart from the caller's transaction. On any exception it
        // is marked for rollback, so entry, bill and detail changes are undone together, and the
        // exception is rethrown. close in finally ends the transaction on both paths.
        TXHandle tx = TX.requiresNew();
        try {
            logger.info("财务工资代发单反写薪资代发单事务开启：" + new Date());
            updatePayBillEnt(succeedEntIds, true);
            updatePayBillEnt(failEntIds, false);
            updatePayBill(updateBillIds, succeedEntIds, failEntIds);
            logger.info("财务工资代发单反写薪资代发单事务完成：" + new Date());
        } catch (Exception e) {
            logger.error("财务工资代发单反写薪资代发单付款状态异常");
            logger.error("错误信息为：" + e.getMessage());
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
    }

    /**
     * Every source entry is reset to state -1 and treated as failed, whatever its earlier outcome,
     * so its pay detail goes back to PAYING.
     */
    private void cancelPay(ArrayList<Object> agentBillList) {
        Set<Long> updateEntIds = new HashSet<>(16);
        Set<Long> updateBillIds = new HashSet<>(16);
        for (Object billObj : agentBillList) {
            DynamicObject dyObj = (DynamicObject)billObj;
            DynamicObjectCollection entry = dyObj.getDynamicObjectCollection("entry");
            for (DynamicObject ent : entry) {
                long srcBillId = ent.getLong("sourcebillid");
                long srcEntId = ent.getLong("sourceentryid");
                updateEntIds.add(srcEntId);
                updateBillIds.add(srcBillId);
            }
        }
        TXHandle tx = TX.requiresNew();
        try {
            logger.info("财务工资代发单反写薪资代发单事务开启：" + new Date());
            updatePayBillEnt(updateEntIds, false);
            // A cancel has no successes, so an empty set is passed and no detail is set to PAID.
            updatePayBill(updateBillIds, new HashSet<>(16), updateEntIds);
            logger.info("财务工资代发单反写薪资代发单事务完成：" + new Date());
        } catch (Exception e) {
            logger.error("财务工资代发单反写薪资代发单付款状态异常");
            logger.error("错误信息为：" + e.getMessage());
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
    }

    // 反写分录
    public void updatePayBillEnt(Set<Long> updateEntIds, boolean isSuccess) {
        logger.info("反写代发单分录开启：" + new Date());
        // Returns before building SQL, because an empty id set would otherwise give an "in ()"
        // clause with no values.
        if (updateEntIds.isEmpty()) {
            logger.info("本次没有需要反写内容");
            logger.info("反写代发单分录结束：" + new Date());
            return;
        }
        StringBuilder stateSql;
        // '1' is the same state value that updatePayBill counts as paid; everything else counts as
        // unpaid there.
        if (isSuccess) {
            // success
            stateSql = new StringBuilder("update t_hsas_agencypayent set fpaystate = '1' where fentryid in (");

        } else {
            // fail
            stateSql = new StringBuilder("update t_hsas_agencypayent set fpaystate = '-1' where fentryid in (");
        }
        // Adds one placeholder per id and joins them with commas; three ids give "in (?,?,?)", and
        // the ids are bound as the parameters.
        Object[] entryIds = updateEntIds.toArray();
        for (int i = 0; i < entryIds.length; i++) {
            stateSql.append('?');
            if (i + 1 < entryIds.length) {
                stateSql.append(',');
            }
        }
        stateSql.append(')');

        SWCDbUtil.update(SWCConstants.SWC_ROUETE, stateSql.toString(), entryIds);
        logger.info("反写代发单分录结束：" + new Date());
    }

    // 反写单据
    public void updatePayBill(Set<Long> updateBillIds, Set<Long> succeedEntIds, Set<Long> failEntIds) {
        // Reloads each affected bill with all its entries, so its status reflects every entry and
        // not only those in this batch.
        logger.info("反写代发单单据头开启：" + new Date());
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_agencypaybill");
        String selectProperties = "unpaycount,billstatus,entryentity.id,entryentity.paydetail,entryentity.paystate";
        QFilter filter = new QFilter("id", "in", updateBillIds);
        QFilter[] filters = {filter};
        DynamicObject[] bills = helper.query(selectProperties, filters);
        Set<Long> succeedDetailIds = new HashSet<>(16);
        Set<Long> failDetailIds = new HashSet<>(16);
        for (DynamicObject bill : bills) {
            DynamicObjectCollection ents = bill.getDynamicObjectCollection("entryentity");
            int paidCount = 0;
            int unpayCount = 0;
            // Only entries found in the succeed or fail set add their pay detail id; the success
            // check comes first.
            for (DynamicObject ent : ents) {
                if (succeedEntIds.contains(ent.getLong("id"))) {
                    succeedDetailIds.add(ent.getLong("paydetail.id"));
                } else if (failEntIds.contains(ent.getLong("id"))) {
                    failDetailIds.add(ent.getLong("paydetail.id"));
                }
                // Any state other than "1", including "-1", counts as unpaid.
                String paystate = ent.getString("paystate");
                if (SWCStringUtils.equals("1", paystate)) {
                    paidCount++;
                } else {
                    unpayCount++;
                }
            }
            // Example: entry states 1, 1 and -1 give paidCount 2 and unpayCount 1, so the status
            // is "D". All "1" gives "E", and none "1" gives "B". A bill with no entries has
            // unpayCount 0 and so gets "E".
            if (unpayCount == 0) {
                // paid
                bill.set("billstatus", "E");
            } else if (paidCount == 0) {
                // unpay
                bill.set("billstatus", "B");
            } else {
                // partial
                bill.set("billstatus", "D");
            }
            bill.set("unpaycount", unpayCount);
        }
        // All queried bills are saved in one call, after their status and unpaid count have been
        // set.
        helper.update(bills);
        logger.info("反写代发单单据头结束：" + new Date());
        logger.info("反写发放明细开始：" + new Date());
        updatePayBillPayDetail(succeedDetailIds, failDetailIds);
        logger.info("反写发放明细结束：" + new Date());
    }

    // 反写发放明细
    public void updatePayBillPayDetail(Set<Long> succeedDetailIds, Set<Long> failDetailIds) {
        // Loads the pay details named in either set. Successful ones become PAID and failed ones
        // PAYING, and only changed details contribute their calculation table id.
        Set<Long> caltableIdSet = new HashSet<>(16);
        Set<Long> updateDetailIds = Sets.newHashSetWithExpectedSize(16);
        updateDetailIds.addAll(succeedDetailIds);
        updateDetailIds.addAll(failDetailIds);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_paydetail");
        String selectProperties = "paystate,caltableid";
        QFilter filter = new QFilter("id", "in", updateDetailIds);
        QFilter[] filters = {filter};
        DynamicObject[] details = helper.query(selectProperties, filters);
        for (DynamicObject detail : details) {
            long detailId = detail.getLong("id");
            // An id in both sets becomes PAID, because the success branch is tested first.
            if (succeedDetailIds.contains(detailId)) {
                detail.set("paystate", PayStateEnum.PAID.getCode());
                caltableIdSet.add(detail.getLong("caltableid"));
            } else if (failDetailIds.contains(detailId)) {
                detail.set("paystate", PayStateEnum.PAYING.getCode());
                caltableIdSet.add(detail.getLong("caltableid"));
            }
        }
        helper.update(details);

        AgencyPayWriteBackService service = new AgencyPayWriteBackService();
        logger.info("反写核算列表数据开始：" + new Date());
        // Passes the calculation table ids of every changed detail to the pay agency service so
        // that their pay state is refreshed.
        service.updateCaltablePayState(caltableIdSet);
        logger.info("反写核算列表数据结束：" + new Date());
    }
}
