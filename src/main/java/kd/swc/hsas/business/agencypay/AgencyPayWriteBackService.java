/*
 * Sets the pay state of each given calculation table from the states of its pay details. One query
 * reads every detail row of those tables, a fold over the rows picks PAID or PAYING per table, and
 * one batch update writes the results to T_HSAS_CALTABLE. A table with no detail rows gets no
 * entry and is left as it was.
 */
package kd.swc.hsas.business.agencypay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.swc.hsas.common.enums.PayStateEnum;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * Writes agency-pay results on to the calculation tables.
 */
public class AgencyPayWriteBackService {

    /** Each calc table becomes PAID where all of its pay details are PAID, else PAYING. */
    public void updateCaltablePayState(Set<Long> caltableIds) {
        // Returning early keeps the query from being built with an empty IN list.
        if (caltableIds.isEmpty()) {
            return;
        }
        String paid = PayStateEnum.PAID.getCode();
        String sql = "SELECT FCALTABLEID, FPAYSTATE FROM T_HSAS_PAYDETAIL WHERE FCALTABLEID IN ("
            + String.join(",", Collections.nCopies(caltableIds.size(), "?")) + ")";
        Map<Long, String> states = SWCDbUtil.query(SWCConstants.SWC_ROUETE, sql, caltableIds.toArray(), rs -> {
            Map<Long, String> map = new HashMap<>(caltableIds.size());
            while (rs.next()) {
                long caltableId = rs.getLong("FCALTABLEID");
                // A table starts as PAID on its first row and drops to PAYING on any other state.
                // putIfAbsent never lifts it back, so details '3' and '2' of table 2000 give '2'.
                map.putIfAbsent(caltableId, paid);
                if (!paid.equals(rs.getString("FPAYSTATE"))) {
                    map.put(caltableId, PayStateEnum.PAYING.getCode());
                }
            }
            return map;
        });
        List<Object[]> paramsList = new ArrayList<>(states.size());
        // Each array follows the UPDATE placeholders: state first, then table id.
        states.forEach((caltableId, state) -> paramsList.add(new Object[] {state, caltableId}));
        SWCDbUtil.executeBatch(SWCConstants.SWC_ROUETE, "UPDATE T_HSAS_CALTABLE SET FPAYSTATE = ? WHERE FID = ?",
            paramsList);
    }
}
