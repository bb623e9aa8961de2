package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.stub.store.MemoryStore;

/**
 * Stand-in for the host platform's QFilter: a condition "property compare value", combined with and/or. The
 * stand-in evaluates it in memory: a property name may be dotted ("creator.name", "entryentity.qty"); a
 * condition holds when any value the name reaches meets it; nested filters bind as in SQL (and before or, each
 * nested filter in parentheses).
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestAnds = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestAnds.add(Boolean.TRUE);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestAnds.add(Boolean.FALSE);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Evaluates the filter (stand-in only).
     *
     * @param values gives the values a property name reaches in the row at hand (a list holding null when none)
     */
    public boolean test(Function<String, List<Object>> values) {
        boolean result = false;
        boolean group = matches(values.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            if (nestAnds.get(i)) {
                group = group && nests.get(i).test(values);
            } else {
                result = result || group;
                group = nests.get(i).test(values);
            }
        }
        return result || group;
    }

    private boolean matches(List<Object> found) {
        for (Object v : found) {
            if (matches(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object v) {
        if (QCP.is_null.equals(cp)) {
            return v == null;
        } else if (QCP.is_notnull.equals(cp)) {
            return v != null;
        } else if (v == null) {
            return false;
        }
        switch (cp) {
            case "=":
                return MemoryStore.compare(v, value) == 0;
            case "!=":
            case "<>":
                return MemoryStore.compare(v, value) != 0;
            case ">":
                return MemoryStore.compare(v, value) > 0;
            case ">=":
                return MemoryStore.compare(v, value) >= 0;
            case "<":
                return MemoryStore.compare(v, value) < 0;
            case "<=":
                return MemoryStore.compare(v, value) <= 0;
            case "in":
                return contains(v);
            case "not in":
                return !contains(v);
            case "like":
                return like(String.valueOf(v));
            default:
                throw new IllegalArgumentException("QFilter: unsupported compare type " + cp);
        }
    }

    private boolean contains(Object v) {
        Collection<?> candidates;
        if (value instanceof Collection) {
            candidates = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            candidates = Arrays.asList((Object[]) value);
        } else {
            candidates = Collections.singletonList(value);
        }
        for (Object candidate : candidates) {
            if (MemoryStore.compare(v, candidate) == 0) {
                return true;
            }
        }
        return false;
    }

    /** SQL like: % any text, _ one character */
    private boolean like(String text) {
        StringBuilder regex = new StringBuilder();
        for (String part : String.valueOf(value).split("(?=[%_])|(?<=[%_])")) {
            if ("%".equals(part)) {
                regex.append(".*");
            } else if ("_".equals(part)) {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(part));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }
}
