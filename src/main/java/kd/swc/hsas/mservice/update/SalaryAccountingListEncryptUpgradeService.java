/*
 * Encrypts the calculated and original amounts of each calculation-table entry that belongs to a
 * payroll task, and writes the ciphertexts to their _ENP columns during an upgrade. The table IDs
 * are read once and split into groups of 300. Each group's entries are streamed from a DataSet,
 * encrypted, and written back in batch updates of about 5000 rows, each batch in its own
 * transaction. Zero amounts reuse one ciphertext computed up front. Progress counts and elapsed
 * time are appended to the upgrade result's log, and the result reports success whenever no
 * exception escapes.
 */
package kd.swc.hsas.mservice.update;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.encrypt.Encrypter;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

public class SalaryAccountingListEncryptUpgradeService implements IUpgradeService {

    private static final Log LOGGER = LogFactory.getLog( SalaryAccountingListEncryptUpgradeService.class );

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        long start = System.currentTimeMillis();
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        StringBuilder logBuilder = new StringBuilder( " encrypt salary accounting list data" );
        logBuilder.append( " sqlFileName: " ).append( sqlFileName ).append( ",ver : ").append( ver )
            .append( ",iteration: ").append( iteration ).append( ", dbKey: " ).append( dbKey );
        // Exceptions from the encryption pass are not caught here, so they propagate to the caller
        // instead of producing a failed result.
        encryptHSASCalList(logBuilder);
        long end = System.currentTimeMillis();
        LOGGER.info( String.format( "薪资核算分录加密升级耗时：%d",(end - start)) );
        logBuilder.append( ResManager.loadKDString("薪资核算分录加密升级耗时：","SalaryAccountingListEncryptUpgradeService_0",
            "swc-hsas-mservice", new Object[0]) ).append(end - start);
        result.setLog(logBuilder.toString());
        result.setSuccess(true);
        return result;
    }

    private void encryptHSASCalList(final StringBuilder logBuilder)  {
        /*
         * 将核算表分录的核算金额、原始金额加密后回写到加密字段，零值复用同一密文
         */
        Encrypter encrypter = EncrypterFactory.getEncrypter();
        // 零值密文缓存
        String zeroEncode = encrypter.encode(BigDecimal.ZERO.toString());

        // 查询核算任务下的核算表ID
        String taskSql = "SELECT T2.FID FROM T_HSAS_CALPAYROLLTASK T1 JOIN T_HSAS_CALTABLE T2 ON T1.FID=T2.FCALTASKID ORDER BY T2.FID";
        // Each group binds at most 300 IDs into one IN list; 650 table IDs, for example, become
        // groups of 300, 300 and 50.
        int splitSize = 300;
        // Only tables joined to an existing payroll task are returned, in ascending ID order, so
        // the groups cover the IDs in that order.
        List<Long> taskIdList = SWCDbUtil.query(SWCConstants.SWC_ROUETE, taskSql, null, new ResultSetHandler<List<Long>>() {
            @Override
            public List<Long> handle(ResultSet rs) throws Exception {
                List<Long> fidList = new ArrayList<>(10);
                while (rs.next()) {
                    long fid = rs.getLong("FID");
                    fidList.add(fid);
                }
                return fidList;
            }
        });
        logBuilder.append( ResManager.loadKDString("查询出的taskIdList数量：",
            "SalaryAccountingListEncryptUpgradeService_1","swc-hsas-mservice", new Object[0]) )
            .append( taskIdList.size() );
        // 分批
        List<List<Long>> groupIdList = Lists.partition(taskIdList, splitSize);
        for (List<Long> idList : groupIdList) { // 每调一次都执行更新
            // 3、处理T_HSAS_CALTABLEENTRY的T_HSAS_CALTABLE 明细entry信息
            StringBuilder calTableSql = new StringBuilder("SELECT ")
                .append("FENTRYID, FCALAMOUNTVALUE, FORIAMOUNTVALUE ")
                .append("FROM T_HSAS_CALTABLEENTRY  ")
                .append("WHERE FID IN (");
            // For paramSize 3 the loop emits ?,?,? so the list closes as IN (?,?,?).
            // Lists.partition never yields an empty group, so at least one placeholder always
            // exists.
            int paramSize = idList.size();

            // 拼接IN语句的参数占位符
            for (int i = 0; i < paramSize; i++) {
                if (i != paramSize - 1) {
                    calTableSql.append('?').append(',');
                } else {
                    calTableSql.append('?');
                }
            }
            calTableSql.append(')');

            // The pending batch is created per group, so each group ends with its own final flush
            // below.
            List<Object[]> paramsList = new ArrayList<>(10);
            try (DataSet calTableDataSet = SWCDbUtil.queryDataSet("SalaryAccountingListEncryptUpgradeService", SWCConstants.SWC_ROUETE,
                    calTableSql.toString(), idList.toArray(new Object[0]))) {
                while (calTableDataSet.hasNext()) {
                    Row calTableRow = calTableDataSet.next();
                    Long entryId = calTableRow.getLong("FENTRYID");
                    BigDecimal calAmountValue = calTableRow.getBigDecimal( "FCALAMOUNTVALUE" );
                    BigDecimal oriAmountValue = calTableRow.getBigDecimal( "FORIAMOUNTVALUE" );
                    // Entries with a null ID or either amount missing are skipped, and their
                    // encrypted columns are left as they are.
                    if ( !Objects.isNull(entryId) && !Objects.isNull( calAmountValue )  && !Objects.isNull( oriAmountValue ) ) {
                        String calAmountEncode = encryptCalAmountVal(calAmountValue, encrypter, zeroEncode);
                        String oriAmountEncode = encryptOriAmountVal(oriAmountValue, encrypter, zeroEncode);
                        paramsList.add(new Object[] { calAmountEncode, oriAmountEncode, entryId });
                        // The flush fires once the batch exceeds 5000, so it writes 5001 rows at a
                        // time; a fresh list then starts the next batch.
                        if (paramsList.size() > 5000) {
                            // Each batch commits in its own transaction, so a failure rolls back
                            // only the current batch. Earlier batches stay written, and the
                            // rethrown exception stops the whole pass.
                            TXHandle tx = TX.required();
                            try {
                                SWCDbUtil.executeBatch(SWCConstants.SWC_ROUETE, updateSql(), paramsList);
                            } catch (Exception e) {
                                tx.markRollback();
                                throw e;
                            } finally {
                                tx.close();
                            }
                            paramsList = new ArrayList<>(10);
                        }
                    }
                }
                // Writes what remains for this group once the DataSet is exhausted and logs the
                // count; try-with-resources closes the DataSet afterwards.
                if (!paramsList.isEmpty()) {
                    logBuilder.append( ResManager.loadKDString("最后一次更新的数量是：",
                        "SalaryAccountingListEncryptUpgradeService_2","swc-hsas-mservice", new Object[0]) )
                        .append(paramsList.size());
                    TXHandle tx = TX.required();
                    try {
                        SWCDbUtil.executeBatch(SWCConstants.SWC_ROUETE, updateSql(), paramsList);
                    } catch (Exception e) {
                        tx.markRollback();
                        throw e;
                    } finally {
                        tx.close();
                    }
                }
            }
        }
    }

    /**
     * The parameter order must match the arrays built above: calculated ciphertext, original
     * ciphertext, then entry ID.
     */
    private String updateSql() {
        StringBuilder updateSqlBuilder =  new StringBuilder();
        updateSqlBuilder.append( "UPDATE T_HSAS_CALTABLEENTRY" );
        updateSqlBuilder.append( " SET FCALAMOUNTVALUE_ENP = ?, FORIAMOUNTVALUE_ENP = ?  " );
        updateSqlBuilder.append( " WHERE FENTRYID = ?  " );
        return updateSqlBuilder.toString();
    }


    /**
     * 核算金额存储加密-加密
     */
    private String encryptCalAmountVal(BigDecimal calAmountValue, Encrypter encrypter, String zeroEncode) {
        // compareTo ignores scale, so 0 and 0.00 both return the cached zero ciphertext. Other
        // values are encoded from their toString form, so 1.50 and 1.5 are encoded from different
        // strings.
        if (BigDecimal.ZERO.compareTo(calAmountValue) == 0) {
            return zeroEncode;
        }
        return encrypter.encode(calAmountValue.toString());
    }

    /**
     * 原始金额存储加密-加密
     */
    private String encryptOriAmountVal(BigDecimal oriAmountValue, Encrypter encrypter, String zeroEncode) {
        // Follows the same rule as the calculated amount and shares the same zero ciphertext, so a
        // zero in either column stores identical text.
        if (BigDecimal.ZERO.compareTo(oriAmountValue) == 0) {
            return zeroEncode;
        }
        return encrypter.encode(oriAmountValue.toString());
    }

}
