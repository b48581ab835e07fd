// Stand-in for the HR base layer: its constants.
package kd.swc.hsbp.common.constants;

import kd.bos.db.DBRoute;

public final class SWCConstants {

    /** The route of the payroll database. */
    public static final DBRoute SWC_ROUETE = new DBRoute("swc");

    private SWCConstants() {
    }
}
