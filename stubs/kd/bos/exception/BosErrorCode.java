// Stand-in for the platform: its error codes.
package kd.bos.exception;

public final class BosErrorCode {

    public static final ErrorCode sQL = new ErrorCode("bos.sql", "SQL error: %s");

    private BosErrorCode() {
    }
}
