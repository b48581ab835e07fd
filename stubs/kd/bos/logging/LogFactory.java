// Stand-in for the platform: loggers that write one line to stderr per call.
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            @Override
            public void info(String message) {
                System.err.println("INFO  " + name + " - " + message);
            }

            @Override
            public void info(String pattern, Object... args) {
                StringBuilder line = new StringBuilder();
                int from = 0;
                for (Object arg : args) {
                    int at = pattern.indexOf("{}", from);
                    if (at < 0) {
                        break;
                    }
                    line.append(pattern, from, at).append(arg);
                    from = at + 2;
                }
                info(line.append(pattern.substring(from)).toString());
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + name + " - " + message);
            }

            @Override
            public void error(String message, Throwable t) {
                // This stub writes only the throwable's toString, with no stack trace. The
                // platform's logger records the trace.
                error(message + ": " + t);
            }
        };
    }
}
