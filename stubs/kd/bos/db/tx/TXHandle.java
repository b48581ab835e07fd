// Stand-in for the platform: a handle on a transaction. The handle that opened it commits on close,
// or rolls back when any handle on it was marked; a joined handle leaves that to the opener.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class TXHandle implements AutoCloseable {

    private final Connection connection;
    private final TXHandle opener;
    private boolean rollback;

    TXHandle(Connection connection) {
        this.connection = connection;
        this.opener = null;
    }

    TXHandle(TXHandle opener) {
        this.connection = opener.connection;
        this.opener = opener;
    }

    Connection connection() {
        return connection;
    }

    public void markRollback() {
        if (opener != null) {
            opener.markRollback();
        } else {
            rollback = true;
        }
    }

    @Override
    public void close() {
        if (opener != null) {
            return;
        }
        TX.closed(this);
        try (Connection c = connection) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }
}
