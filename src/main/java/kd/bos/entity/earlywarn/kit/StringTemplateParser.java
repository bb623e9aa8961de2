/*
 * Fills a message template: each macro "{name}" is replaced with what the resolver gives for the
 * name; a macro the resolver has no value for (null) stays as written. A "}" outside a macro is
 * plain text. A "{" that is not closed, a "{" inside a macro and an empty macro "{}" make the
 * template invalid (KDBizException with error code "InvalidTemplate"). Callers also use the
 * resolver only to collect the macro names.
 */
package kd.bos.entity.earlywarn.kit;

import java.util.function.Function;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 消息模板解析
 *
 */
public class StringTemplateParser {

    private static final String BOS_EARLYWARN = "bos-earlywarn";

    private static final String INVALID_TEMPLATE = "InvalidTemplate";

    private static final char MACRO_START = '{';

    private static final char MACRO_END = '}';

    /**
     * 解析模板
     *
     * @param template 模板，为 null 时返回空串
     * @param resolver 宏名称到值
     * @return 替换宏后的文本
     */
    public String parse(String template, Function<String, String> resolver) {
        if (template == null) {
            return "";
        }
        StringBuilder result = new StringBuilder(template.length());
        int macroStart = -1;
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (macroStart < 0) {
                if (c == MACRO_START) {
                    macroStart = i;
                } else {
                    result.append(c);
                }
            } else if (c == MACRO_START) {
                throw invalid(String.format(ResManager.loadKDString("消息模板格式不正确：第%1$s个字符的“{”之前有未闭合的“{”。",
                        "StringTemplateParser_0", BOS_EARLYWARN), i + 1));
            } else if (c == MACRO_END) {
                String name = template.substring(macroStart + 1, i);
                if (name.trim().isEmpty()) {
                    throw invalid(String.format(ResManager.loadKDString("消息模板格式不正确：第%1$s个字符处的宏名称为空。",
                            "StringTemplateParser_1", BOS_EARLYWARN), macroStart + 1));
                }
                String value = resolver.apply(name);
                result.append(value == null ? template.substring(macroStart, i + 1) : value);
                macroStart = -1;
            }
        }
        if (macroStart >= 0) {
            throw invalid(String.format(ResManager.loadKDString("消息模板格式不正确：第%1$s个字符的“{”没有对应的“}”。",
                    "StringTemplateParser_2", BOS_EARLYWARN), macroStart + 1));
        }
        return result.toString();
    }

    private static KDBizException invalid(String message) {
        return new KDBizException(new ErrorCode(INVALID_TEMPLATE, message));
    }
}
