// Stand-in for the platform: a named database route. Every route leads to the one H2 database (see TX).
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
