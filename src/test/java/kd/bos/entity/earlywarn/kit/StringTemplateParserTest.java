/*
 * Checks that StringTemplateParser.parse fills each brace-delimited macro through the lookup
 * function it is given, asking for names in template order. It also checks that templates with
 * unbalanced, nested or empty braces are refused with a KDBizException whose error code is
 * InvalidTemplate.
 */
package kd.bos.entity.earlywarn.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;

/**
 * Message templates are filled macro by macro; malformed ones are refused.
 */
class StringTemplateParserTest {

    private final StringTemplateParser parser = new StringTemplateParser();

    @Test
    void macrosAreReplacedAndUnknownOnesKept() {
        Map<String, String> macros = new HashMap<>();
        macros.put("billno", "B-001");
        macros.put("creator.name", "张三");
        // qty has no entry, so macros::get returns null, and the expected text keeps {qty} as
        // written; the lone trailing closing brace is kept as well, not refused.
        assertEquals("单据B-001由张三提交{qty}}",
                parser.parse("单据{billno}由{creator.name}提交{qty}}", macros::get));
        List<String> names = new ArrayList<>();
        // The lookup records each name it is asked for, and the expected [a, b] shows one request
        // per macro, in template order.
        parser.parse("{a}-{b}", name -> {
            names.add(name);
            return "";
        });
        assertEquals("[a, b]", names.toString());
        // A null template yields an empty string rather than an exception.
        assertEquals("", parser.parse(null, macros::get));
    }

    @Test
    void malformedTemplatesAreInvalid() {
        // These are the three refused shapes: a brace never closed, a brace opened inside a macro,
        // and a macro with an empty name.
        for (String template : new String[] {"数量{qty", "{a{b}}", "空{}"}) {
            KDBizException e = assertThrows(KDBizException.class, () -> parser.parse(template, name -> ""));
            assertEquals("InvalidTemplate", e.getErrorCode().getCode());
        }
    }
}
