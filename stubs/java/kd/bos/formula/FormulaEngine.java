package kd.bos.formula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.formula.excel.FormulaException;

/**
 * Stand-in for the host platform's FormulaEngine: parses and evaluates condition formulas such as
 * {@code amount > 100 and (status = "C" or creator.name <> "张三")}. Supported: comparisons
 * (= == != <> > >= < <=), and/or/not (any case, also && || !), + - * / (+ joins texts), parentheses,
 * number and text literals ("..." or '...'), true/false/null, and variables (field names, dotted
 * ones too). A text compared with a date is read as a date (yyyy-MM-dd[ HH:mm:ss]).
 */
public class FormulaEngine {

    private FormulaEngine() {
    }

    /**
     * 取公式中的变量（按出现顺序，不重复）
     */
    public static String[] extractVariables(String formula) {
        Set<String> variables = new LinkedHashSet<>();
        new Parser(formula, variables).parse();
        return variables.toArray(new String[0]);
    }

    /**
     * 解析公式，语法错误时抛出 FormulaException
     */
    public static void parseFormula(String formula) {
        new Parser(formula, new LinkedHashSet<>()).parse();
    }

    /**
     * 计算公式
     *
     * @param formula   公式
     * @param variables 变量值，按变量名（字段名）取
     * @return 结果：比较和逻辑运算为 Boolean，算术为 BigDecimal
     */
    public static Object execExcelFormula(String formula, Map<String, Object> variables) {
        return new Parser(formula, new LinkedHashSet<>()).parse().eval(variables);
    }

    private interface Node {
        Object eval(Map<String, Object> variables);
    }

    /** 递归下降解析：or > and > not > 比较 > 加减 > 乘除 > 负号 > 基本项 */
    private static final class Parser {

        private final String text;

        private final Set<String> variables;

        private final List<String> tokens = new ArrayList<>();

        private int pos;

        Parser(String text, Set<String> variables) {
            this.text = text == null ? "" : text;
            this.variables = variables;
        }

        Node parse() {
            tokenize();
            if (tokens.isEmpty()) {
                throw new FormulaException("公式为空");
            }
            Node node = or();
            if (pos < tokens.size()) {
                throw new FormulaException("无法识别的内容：" + tokens.get(pos));
            }
            return node;
        }

        private void tokenize() {
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '"' || c == '\'') {
                    int end = text.indexOf(c, i + 1);
                    if (end < 0) {
                        throw new FormulaException("文本缺少结束引号");
                    }
                    tokens.add(text.substring(i, end + 1));
                    i = end + 1;
                } else if (Character.isDigit(c)) {
                    int start = i;
                    while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                } else if (Character.isLetter(c) || c == '_') {
                    int start = i;
                    while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
                            || text.charAt(i) == '.')) {
                        i++;
                    }
                    tokens.add(text.substring(start, i));
                } else {
                    String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
                    if ("==".equals(two) || "!=".equals(two) || "<>".equals(two) || ">=".equals(two)
                            || "<=".equals(two) || "&&".equals(two) || "||".equals(two)) {
                        tokens.add(two);
                        i += 2;
                    } else if ("=<>+-*/()!".indexOf(c) >= 0) {
                        tokens.add(String.valueOf(c));
                        i++;
                    } else {
                        throw new FormulaException("无法识别的字符：" + c);
                    }
                }
            }
        }

        private boolean accept(String... candidates) {
            if (pos >= tokens.size()) {
                return false;
            }
            for (String candidate : candidates) {
                if (candidate.equalsIgnoreCase(tokens.get(pos))) {
                    pos++;
                    return true;
                }
            }
            return false;
        }

        private Node or() {
            Node left = and();
            while (accept("or", "||")) {
                Node l = left;
                Node r = and();
                left = v -> toBoolean(l.eval(v)) || toBoolean(r.eval(v));
            }
            return left;
        }

        private Node and() {
            Node left = not();
            while (accept("and", "&&")) {
                Node l = left;
                Node r = not();
                left = v -> toBoolean(l.eval(v)) && toBoolean(r.eval(v));
            }
            return left;
        }

        private Node not() {
            if (accept("not", "!")) {
                Node operand = not();
                return v -> !toBoolean(operand.eval(v));
            }
            return comparison();
        }

        private Node comparison() {
            Node left = additive();
            if (pos < tokens.size()) {
                String op = tokens.get(pos);
                if (accept("=", "==", "!=", "<>", ">", ">=", "<", "<=")) {
                    Node right = additive();
                    return v -> compare(op, left.eval(v), right.eval(v));
                }
            }
            return left;
        }

        private Node additive() {
            Node left = multiplicative();
            while (pos < tokens.size() && ("+".equals(tokens.get(pos)) || "-".equals(tokens.get(pos)))) {
                String op = tokens.get(pos++);
                Node l = left;
                Node r = multiplicative();
                left = v -> arithmetic(op, l.eval(v), r.eval(v));
            }
            return left;
        }

        private Node multiplicative() {
            Node left = unary();
            while (pos < tokens.size() && ("*".equals(tokens.get(pos)) || "/".equals(tokens.get(pos)))) {
                String op = tokens.get(pos++);
                Node l = left;
                Node r = unary();
                left = v -> arithmetic(op, l.eval(v), r.eval(v));
            }
            return left;
        }

        private Node unary() {
            if (accept("-")) {
                Node operand = unary();
                return v -> arithmetic("-", BigDecimal.ZERO, operand.eval(v));
            }
            return primary();
        }

        private Node primary() {
            if (pos >= tokens.size()) {
                throw new FormulaException("公式不完整");
            }
            String token = tokens.get(pos++);
            char first = token.charAt(0);
            if ("(".equals(token)) {
                Node inner = or();
                if (!accept(")")) {
                    throw new FormulaException("缺少右括号");
                }
                return inner;
            } else if (first == '"' || first == '\'') {
                String value = token.substring(1, token.length() - 1);
                return v -> value;
            } else if (Character.isDigit(first)) {
                BigDecimal value;
                try {
                    value = new BigDecimal(token);
                } catch (NumberFormatException e) {
                    throw new FormulaException("数值格式错误：" + token);
                }
                return v -> value;
            } else if ("true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token)) {
                Boolean value = Boolean.valueOf(token.toLowerCase(Locale.ROOT));
                return v -> value;
            } else if ("null".equalsIgnoreCase(token)) {
                return v -> null;
            } else if (Character.isLetter(first) || first == '_') {
                if (token.endsWith(".") || isKeyword(token)) {
                    throw new FormulaException("变量名错误：" + token);
                }
                variables.add(token);
                return v -> v == null ? null : v.get(token);
            }
            throw new FormulaException("无法识别的内容：" + token);
        }

        private static boolean isKeyword(String token) {
            return "and".equalsIgnoreCase(token) || "or".equalsIgnoreCase(token) || "not".equalsIgnoreCase(token);
        }
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value == null) {
            return false;
        }
        if (value instanceof Number) {
            return toNumber(value).signum() != 0;
        }
        return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new FormulaException("不是数值：" + value);
        }
    }

    private static Object arithmetic(String op, Object left, Object right) {
        if ("+".equals(op) && (left instanceof String || right instanceof String)) {
            return (left == null ? "" : left.toString()) + (right == null ? "" : right.toString());
        }
        if (left == null || right == null) {
            return null;
        }
        BigDecimal a = toNumber(left);
        BigDecimal b = toNumber(right);
        switch (op) {
            case "+":
                return a.add(b);
            case "-":
                return a.subtract(b);
            case "*":
                return a.multiply(b);
            default:
                if (b.signum() == 0) {
                    throw new FormulaException("除数为零");
                }
                return a.divide(b, MathContext.DECIMAL64);
        }
    }

    private static Boolean compare(String op, Object left, Object right) {
        if (left == null || right == null) {
            boolean same = left == right;
            if ("=".equals(op) || "==".equals(op)) {
                return same;
            }
            return ("!=".equals(op) || "<>".equals(op)) && !same;
        }
        int result = compareValues(left, right);
        switch (op) {
            case "=":
            case "==":
                return result == 0;
            case "!=":
            case "<>":
                return result != 0;
            case ">":
                return result > 0;
            case ">=":
                return result >= 0;
            case "<":
                return result < 0;
            default:
                return result <= 0;
        }
    }

    private static int compareValues(Object left, Object right) {
        if (left instanceof Date || right instanceof Date) {
            return Long.compare(toDate(left).getTime(), toDate(right).getTime());
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(toBoolean(left), toBoolean(right));
        }
        if (left instanceof Number || right instanceof Number) {
            try {
                return new BigDecimal(left.toString().trim()).compareTo(new BigDecimal(right.toString().trim()));
            } catch (NumberFormatException e) {
                // 文本与数值比较，按文本比较
            }
        }
        return left.toString().compareTo(right.toString());
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        String text = value.toString().trim();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new FormulaException("不是日期：" + text);
        }
    }
}
