package kd.bos.formula;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jexl3.JexlArithmetic;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlOperator;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;

import kd.bos.formula.excel.FormulaException;
import kd.bos.service.KDDateUtils;

/**
 * Stand-in for the host platform's FormulaEngine: parses, lists the variables of and evaluates
 * condition formulas such as {@code amount > 100 and (status = "C" or creator.name <> "张三")} with
 * Apache Commons JEXL. The formula's {@code =} and {@code <>} are JEXL's {@code ==} and {@code !=};
 * a dotted field name is one variable; a text compared with a date is read as a date
 * (yyyy-MM-dd[ HH:mm:ss]).
 */
public class FormulaEngine {

    private static final JexlEngine ENGINE = new JexlBuilder().arithmetic(new FormulaArithmetic()).strict(false)
            .debug(false).create();

    /** 带 "." 的字段名（如 creator.name）在 JEXL 中是一个变量，"." 写作 DOT */
    private static final char DOT = '$';

    private FormulaEngine() {
    }

    /**
     * 取公式中的变量（按出现顺序，不重复）
     */
    public static String[] extractVariables(String formula) {
        Set<String> variables = new LinkedHashSet<>();
        for (List<String> path : parse(formula).getVariables()) {
            variables.add(String.join(".", path).replace(DOT, '.'));
        }
        return variables.toArray(new String[0]);
    }

    /**
     * 解析公式，语法错误时抛出 FormulaException
     */
    public static void parseFormula(String formula) {
        parse(formula);
    }

    /**
     * 计算公式
     *
     * @param formula   公式
     * @param variables 变量值，按变量名（字段名）取
     * @return 结果：比较和逻辑运算为 Boolean
     */
    public static Object execExcelFormula(String formula, Map<String, Object> variables) {
        JexlScript script = parse(formula);
        MapContext context = new MapContext();
        variables.forEach((name, value) -> context.set(name.replace('.', DOT), value));
        try {
            return script.execute(context);
        } catch (JexlException e) {
            throw new FormulaException(e.getMessage());
        }
    }

    private static JexlScript parse(String formula) {
        try {
            return ENGINE.createScript(toJexl(formula));
        } catch (JexlException e) {
            throw new FormulaException(e.getMessage());
        }
    }

    /** 公式的 "=" 和 "<>" 换成 JEXL 的 "==" 和 "!="，字段名中的 "." 换成 DOT，引号内的文本不变 */
    private static String toJexl(String formula) {
        StringBuilder jexl = new StringBuilder();
        char quote = 0;
        boolean name = false;
        for (int i = 0; i < formula.length(); i++) {
            char c = formula.charAt(i);
            char previous = i > 0 ? formula.charAt(i - 1) : 0;
            char next = i + 1 < formula.length() ? formula.charAt(i + 1) : 0;
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '.' && name && Character.isJavaIdentifierStart(next)) {
                jexl.append(DOT);
                continue;
            } else if (c == '<' && next == '>') {
                jexl.append("!=");
                i++;
                continue;
            } else if (c == '=' && next != '=' && "=!<>".indexOf(previous) < 0) {
                jexl.append("==");
                continue;
            }
            name = quote == 0 && Character.isJavaIdentifierPart(c) && (name || Character.isJavaIdentifierStart(c));
            jexl.append(c);
        }
        return jexl.toString();
    }

    /** 日期与文本比较时，文本按日期读 */
    private static final class FormulaArithmetic extends JexlArithmetic {

        FormulaArithmetic() {
            super(false);
        }

        @Override
        protected int compare(Object left, Object right, JexlOperator operator) {
            if (left instanceof Date && right instanceof String) {
                return ((Date) left).compareTo(toDate((String) right));
            }
            if (left instanceof String && right instanceof Date) {
                return toDate((String) left).compareTo((Date) right);
            }
            return super.compare(left, right, operator);
        }

        private static Date toDate(String text) {
            try {
                return KDDateUtils.parseDate(text);
            } catch (IllegalArgumentException e) {
                throw new FormulaException(e.getMessage());
            }
        }
    }
}
