package kd.bos.db;

/**
 * Stand-in for the host platform's DBRoute: names the database a statement runs on (the stand-in has one store).
 */
public class DBRoute {

    public static DBRoute basedata = new DBRoute("basedata");

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
