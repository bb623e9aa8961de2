package kd.bos.db;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.stub.store.MemoryStore;

/**
 * Stand-in for the host platform's DB: runs a statement against the rows of the store. The statement shape the
 * code uses is understood: {@code delete from <TABLE> where <COLUMN> <op> ?}, with the parameter bound.
 */
public class DB {

    private static final Pattern DELETE = Pattern.compile(
            "(?i)^\\s*delete\\s+from\\s+(\\w+)\\s+where\\s+(\\w+)\\s*(<=|>=|<>|!=|=|<|>)\\s*\\?\\s*;?\\s*$");

    private DB() {
    }

    public static void execute(DBRoute route, String sql, SqlParameter[] params) {
        Matcher matcher = DELETE.matcher(sql);
        if (!matcher.matches() || params == null || params.length != 1) {
            throw new IllegalArgumentException("DB stand-in: unsupported statement on " + route + ": " + sql);
        }
        MemoryStore.deleteWhere(matcher.group(1), matcher.group(2), matcher.group(3), params[0].getValue());
    }
}
