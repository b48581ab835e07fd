// Stand-in for the platform: thread-bound JDBC transactions on the H2 database named by the system
// property swc.db.url (default jdbc:h2:./swcdb).
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public final class TX {

    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    /** Joins the thread's open transaction, or opens one. */
    public static TXHandle required() {
        TXHandle current = OPEN.get().peek();
        return current == null ? requiresNew() : new TXHandle(current);
    }

    /** Opens a transaction of its own on a fresh connection; the outer one resumes when it closes. */
    public static TXHandle requiresNew() {
        Connection connection = connect();
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
        TXHandle handle = new TXHandle(connection);
        OPEN.get().push(handle);
        return handle;
    }

    /** The connection of the thread's open transaction, or null when none is open. */
    public static Connection current() {
        TXHandle current = OPEN.get().peek();
        return current == null ? null : current.connection();
    }

    /** A new auto-commit connection to the database. */
    public static Connection connect() {
        try {
            return DriverManager.getConnection(System.getProperty("swc.db.url", "jdbc:h2:./swcdb"));
        } catch (SQLException e) {
            throw new KDException(e, BosErrorCode.sQL, e.getMessage());
        }
    }

    static void closed(TXHandle handle) {
        OPEN.get().remove(handle);
    }
}
