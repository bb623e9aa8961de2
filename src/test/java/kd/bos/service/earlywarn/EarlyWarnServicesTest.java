/*
 * Tests the "EarlyWarnService" and "WarnScheduleFormService" services through
 * DispatchServiceHelper under the app "ewtest", and tests MessageTableBuilder directly. Field-tree
 * results come back as JSON strings. leaves() parses them into a TreeNode tree and flattens it to
 * leaf ids. The custom-condition test opens one form page and then refers to it only by page id
 * across several service calls, so each check sees the model values set just before it. The table
 * test builds the same rows under different length caps to show how truncation works.
 */
package kd.bos.service.earlywarn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.earlywarn.warnschedule.MessageTableColumn;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mservice.earlywarn.ConditionCheckResult;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * The editor services "EarlyWarnService" (field trees, filter columns) and "WarnScheduleFormService".
 */
public class EarlyWarnServicesTest {

    @Test
    void fieldTreesOfferTheMacrosTheCompilerResolves() {
        // The merge tree has to offer header fields, referenced fields such as creator.name, entry
        // fields such as entryentity.qty, and the summary macros totalCount and
        // warnSchedule.number, but not the raw id.
        List<String> merge = leaves(call("EarlyWarnService", "getMergeMessageFieldTree", "", EarlyWarnEngineTest.ORDER));
        assertTrue(merge.containsAll(Arrays.asList("billno", "amount", "status", "creator.name",
                "entryentity.qty", "entryentity.handler.number", "totalCount", "warnSchedule.number")), merge.toString());
        assertFalse(merge.contains("id"));
        // The trees differ by scope: the single-message tree keeps entry fields but drops
        // totalCount, and the title tree keeps header fields like creator.name but neither entry
        // fields nor totalCount.
        List<String> single = leaves(call("EarlyWarnService", "getSingleMessageFieldTree", "", EarlyWarnEngineTest.ORDER));
        assertTrue(single.contains("entryentity.qty") && !single.contains("totalCount"));
        List<String> title = leaves(call("EarlyWarnService", "getTitleFieldTree", "", EarlyWarnEngineTest.ORDER));
        assertTrue(title.contains("creator.name") && !title.contains("entryentity.qty") && !title.contains("totalCount"));
        // With an empty data source id the service returns an empty string rather than JSON, so
        // leaves() must not be given this result.
        assertEquals("", call("EarlyWarnService", "getTitleFieldTree", "", ""));
    }

    @Test
    void filterColumnsOfTheDataSource() {
        // call() returns Object, hence the unchecked cast; each column is a map with at least
        // fieldName and type, and duedate must come back typed datetime.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> columns = (List<Map<String, Object>>) call("EarlyWarnService",
                "getCommonFilterColumns", "", EarlyWarnEngineTest.ORDER);
        assertTrue(columns.stream().anyMatch(c -> "duedate".equals(c.get("fieldName")) && "datetime".equals(c.get("type"))));
    }

    @Test
    void customConditionFormIsCheckedAndRead() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ewtest_condform");
        // The page is opened in the current session, and the services look it up again by its page
        // id.
        IFormView page = SessionManager.getCurrent().showForm(parameter);
        // minamount is left empty while keyword is filled, so the first check fails on that one
        // field and its message has to mention it by the text asserted below.
        page.getModel().setValue("minamount", null);
        page.getModel().setValue("keyword", "bolt");
        String pageId = page.getPageId();

        ConditionCheckResult check = (ConditionCheckResult) call("WarnScheduleFormService", "checkCustomConditionParams", pageId);
        assertFalse(check.isSuccess());
        assertTrue(check.getMessage().contains("最小金额"), check.getMessage());
        // Once minamount is set the check passes, and getCustomConditionParams returns the model
        // values keyed by field name, with the BigDecimal kept as is.
        page.getModel().setValue("minamount", new BigDecimal("50"));
        assertTrue(((ConditionCheckResult) call("WarnScheduleFormService", "checkCustomConditionParams", pageId)).isSuccess());
        Map<?, ?> params = (Map<?, ?>) call("WarnScheduleFormService", "getCustomConditionParams", pageId);
        assertEquals(new BigDecimal("50"), params.get("minamount"));
        assertEquals("bolt", params.get("keyword"));
        // A page id with no open page gives a failed result instead of an exception.
        assertFalse(((ConditionCheckResult) call("WarnScheduleFormService", "checkCustomConditionParams", "closed")).isSuccess());
    }

    @Test
    void mergedTableStaysWithinItsLength() {
        // Three rows, each mapping a column key to its values; pkid holds the primary key that
        // goes into the row's link.
        List<Map<String, List<String>>> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Map<String, List<String>> row = new HashMap<>();
            row.put("billno", Collections.singletonList("B<" + i + ">"));
            row.put("pkid", Collections.singletonList(String.valueOf(i)));
            rows.add(row);
        }
        List<MessageTableColumn> columns = Collections.singletonList(
                EarlyWarnEngineTest.column("billno", "单号"));
        // A cap of 100000 fits every row; each billno cell becomes a link with formId and pkId,
        // with & written as &amp; and < > in the value escaped.
        String full = new MessageTableBuilder(columns, rows, "bill", 100000).build();
        assertTrue(full.contains("<a href=\"/index.html?formId=bill&amp;pkId=2\">B&lt;2&gt;</a>"), full);
        // A cap one character below the full length drops the last row (B<2>) and closes the table
        // with an ellipsis row spanning the single column.
        String cut = new MessageTableBuilder(columns, rows, "bill", full.length() - 1).build();
        assertTrue(cut.length() < full.length() && cut.contains("B&lt;1&gt;") && !cut.contains("B&lt;2&gt;"), cut);
        assertTrue(cut.endsWith("<td colspan=\"1\">...</td></tr></table>"));
        // A cap of 20 cannot hold even the truncated form, so the builder returns an empty string.
        assertEquals("", new MessageTableBuilder(columns, rows, "bill", 20).build());
    }

    /**
     * Every service here is reached under the app "ewtest", and the varargs are passed through
     * unchanged.
     */
    private static Object call(String service, String method, Object... args) {
        return DispatchServiceHelper.invokeBOSService("ewtest", service, method, args);
    }

    /**
     * Returns the ids of all leaves in depth-first order; the argument must be a JSON string of a
     * TreeNode.
     */
    private static List<String> leaves(Object json) {
        List<String> ids = new ArrayList<>();
        collect(SerializationUtils.fromJsonString((String) json, TreeNode.class), ids);
        return ids;
    }

    /**
     * Only a node whose children are null counts as a leaf; a node with an empty child list adds
     * nothing.
     */
    private static void collect(TreeNode node, List<String> ids) {
        if (node.getChildren() == null) {
            ids.add(node.getId());
            return;
        }
        node.getChildren().forEach(child -> collect(child, ids));
    }
}
