// Stand-in for the platform: a logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    /** "{}" placeholders are filled with the args in order. */
    void info(String pattern, Object... args);

    void error(String message);

    void error(String message, Throwable t);
}
