/*
 * Drives the warning-schedule list and editor forms through the session host, and checks the
 * notes, dialogs, stored metadata, scheduler jobs and outbox messages they produce. Before each
 * test, seed() wipes the memory store and the message outbox. It then stores one cloud with two
 * apps, the order entity, admin user 1, a receiving user and the early-warn object ew_po over the
 * order entity, and grants user 1 the permission items on bos_warnschedule. Tests create stored,
 * synced schedules with schedule(), open the list with openList(), and reach child forms and
 * messages through lastShown() and lastNote(), which read the most recent entry. Some tests call
 * revoke() partway through to check refusals.
 */
package kd.bos.designer.earlywarn.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.earlywarn.kit.JobKit;
import kd.bos.entity.earlywarn.log.WarnScheduleStatus;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * The schedule list and editor driven as a user drives them; a schedule built only
 * through the editor's pages, saved and run.
 */
public class WarnSchedulePagesTest {

    /**
     * Entity id that serves three roles: a bos_entityobject row, the data source of ew_po, and the
     * entity that order() rows are saved into.
     */
    private static final String ORDER = "ewtest_order";

    /**
     * Key the store assigns to the buyer user in seed(). Schedules address it as a string id, and
     * outbox assertions compare it as a Long.
     */
    private long receiver;

    @BeforeEach
    void seed() {
        // Both stores are cleared so that rows and messages from an earlier test cannot change
        // counts such as the expected outbox size of 1.
        MemoryStore.clear();
        MessageCenterServiceHelper.clearOutbox();
        DynamicObject cloud = save("bos_devportal_bizcloud", "id", "c_scm", "number", "scm", "name", "供应链云");
        save("bos_devportal_bizapp", "id", "a_po", "number", "po", "name", "采购", "bizcloud", cloud);
        save("bos_devportal_bizapp", "id", "a_sale", "number", "sale", "name", "销售", "bizcloud", cloud);
        save("bos_entityobject", "id", ORDER, "number", ORDER);
        // The admin gets the fixed key 1L because grant() loads user 1 to own each permission row.
        save("bos_user", "id", 1L, "number", "admin");
        // No id is passed for this user, so its key is read back from the saved object after
        // saving.
        receiver = (Long) save("bos_user", "number", "buyer", "name", "采购员", "enable", true).getPkValue();
        EarlyWarnMetadata element = new EarlyWarnMetadata();
        element.setId("ew_po");
        element.setNumber("ew_po");
        element.setName(new LocaleString("采购订单预警"));
        element.setBizappId("a_po");
        element.getWarnElement().setDataSourceId(ORDER);
        EarlyWarnMetaServicHelper.save(element);
        // Grants every item the tests exercise. The two coded items are passed through as they
        // stand, and refusal tests revoke selected items later.
        grant("new", "4715a0df000000ac", "478a0bf52d33ab17", "save", "copy", "enable", "disable", "manual");
    }

    /**
     * Saves one perm_userperm row per item, for user 1, app cts and entity bos_warnschedule.
     * Repeating an item adds another row.
     */
    private static void grant(String... items) {
        for (String item : items) {
            save("perm_userperm", "user", BusinessDataServiceHelper.loadSingle(1L, "bos_user"), "app", "cts",
                    "entity", "bos_warnschedule", "permitem", item);
        }
    }

    private static void revoke(String... items) {
        // Deletes every permission row whose permitem is in the list, whatever its user or entity.
        DeleteServiceHelper.delete("perm_userperm", new QFilter("permitem", "in", items).toArray());
    }

    /**
     * Values are alternating field/value pairs. An odd count makes values[i + 1] throw, and a
     * non-String key fails the cast. The object is returned after the save so callers can read its
     * assigned primary key.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    /** a stored, synced schedule on ew_po: orders over 100, "订单{billno}" to the buyer, every 5 minutes */
    private WarnScheduleMetadata schedule(String number, String app, boolean enable) throws InterruptedException {
        WarnScheduleMetadata meta = WarnScheduleTemplate.createBlankMeta();
        meta.setNumber(number);
        meta.setName(new LocaleString(number + "名称"));
        WarnSchedule schedule = meta.getWarnSchedule();
        schedule.setBizAppId(app);
        schedule.setEarlyWarnId("ew_po");
        schedule.setEnable(enable);
        // A single filter row, amount greater than 100. With orders of 500 and 50, only the 500
        // order matches.
        schedule.getWarnCondition().setFilterCondition(condition(row("amount", "greater", "100")));
        schedule.getMessageConfig().setTitle("订单{billno}");
        schedule.getMessageConfig().setSingleContent("金额{amount}");
        schedule.getMessageConfig().setSendTypes(
                Collections.singletonList(new WarnMessageSendType(null, "消息中心", "message_center")));
        WarnMessageReceiverType users = new WarnMessageReceiverType();
        users.setType("user");
        WarnMessageReceiver user = new WarnMessageReceiver();
        user.setReceiverType("user");
        user.setId(String.valueOf(receiver));
        user.setName("采购员");
        users.setReceivers(new ArrayList<>(Collections.singletonList(user)));
        schedule.getMessageConfig().setReceiverTypes(Collections.singletonList(users));
        schedule.getRunCycle().setStartDate("2024-01-01");
        // Run time counts seconds after midnight: 8 * 3600 = 28800, which the editor later shows
        // as the string "28800".
        schedule.getRunCycle().setRunTime(8 * 3600);
        schedule.getRunCycle().setPeriod(5);
        WarnScheduleMetaServiceHelper.save(meta);
        // Syncing after the save creates the sch_job row that job() reads back by schedule id.
        JobKit.sync(meta);
        // Puts at least two milliseconds between successive schedules. The list assertions expect
        // newest first, as in [ws_po2, ws_po1].
        Thread.sleep(2);
        return meta;
    }

    private static FilterCondition condition(SimpleFilterRow... rows) {
        FilterCondition condition = new FilterCondition();
        // The rows are copied into an ArrayList so the condition holds a resizable list rather
        // than the fixed-size Arrays.asList view.
        condition.setFilterRow(new ArrayList<>(Arrays.asList(rows)));
        return condition;
    }

    private static SimpleFilterRow row(String field, String compareType, String value) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(field);
        row.setCompareType(compareType);
        // The compare value is wrapped as a one-element FilterValue list, even when empty, as in
        // the afterNDays row.
        row.setValue(Collections.singletonList(new FilterValue(value)));
        return row;
    }

    private static void order(String billno, String amount) {
        // Amounts are stored as BigDecimal parsed from the text. A run message later renders "500"
        // as "500.00".
        save(ORDER, "billno", billno, "amount", new BigDecimal(amount));
    }

    private static ListView openList() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_warnschedule");
        // The cast assumes the host returns a ListView for the bos_warnschedule form id.
        return (ListView) SessionManager.getCurrent().showForm(parameter);
    }

    private static FormView lastShown(FormView view) {
        // Returns the newest child form. With none shown, get(-1) throws, so call it only after an
        // action that opens a form.
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /**
     * Returns the newest notification, with the same empty-list precondition as lastShown().
     */
    private static String lastNote(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    private static String numbers(ListView list) {
        // Yields the row numbers in display order, formatted by List.toString, e.g. "[ws_po2,
        // ws_po1]".
        return list.getRows().stream().map(row -> row.getString("number")).collect(Collectors.toList()).toString();
    }

    private static FormView open(ListView list, WarnScheduleMetadata meta) {
        // Reopening a schedule that already has an editor leaves that same editor last in the
        // shown list, which the assertSame check relies on.
        list.hyperLinkClick(meta.getId());
        return lastShown(list);
    }

    private static DynamicObject job(String scheduleId) {
        // Returns null once the schedule's job is gone; deleteRefusedWhileEnabled asserts exactly
        // that.
        return QueryServiceHelper.queryOne("sch_job", "id, enable, cron", new QFilter("schedule_id", "=", scheduleId).toArray());
    }

    @Test
    void browseByAppAndOpenTheEditor() throws InterruptedException {
        WarnScheduleMetadata meta = schedule("ws_po1", "a_po", false);
        schedule("ws_sale", "a_sale", false);
        schedule("ws_po2", "a_po", false);
        ListView list = openList();
        // The tree root's first child is the cloud. Clicking an app node shows only its schedules,
        // and clicking the cloud node shows all three.
        assertEquals("c_scm", list.getTreeModel().getRoot().getChildren().get(0).getId());
        list.treeNodeClick("a_po");
        assertEquals("[ws_po2, ws_po1]", numbers(list));
        list.treeNodeClick("c_scm");
        assertEquals("[ws_po2, ws_sale, ws_po1]", numbers(list));

        list.treeNodeClick("a_po");
        list.itemClick("btn_new");
        // New from a selected app node pre-fills biz_app with that app.
        assertEquals("a_po", ((DynamicObject) lastShown(list).getModel().getValue("biz_app")).getString("id"));

        FormView editor = open(list, meta);
        assertEquals("ws_po1", editor.getModel().getValue("number"));
        assertTrue(editor.isEnabled("number"));
        // Opening the same schedule twice activates the existing editor instead of showing a
        // second one.
        assertSame(editor, open(list, meta));
        assertTrue(editor.isActivated());

        // Copy needs exactly one selected row. No selection and two selections each only add a
        // tip; one row opens a copy numbered with a "_copy" suffix.
        list.itemClick("btn_copy");
        assertEquals("tip: 请选择需要复制的监控方案。", lastNote(list));
        list.selectRows(list.getRows().get(0).getPkValue(), list.getRows().get(1).getPkValue());
        list.itemClick("btn_copy");
        assertEquals("tip: 暂不支持批量复制监控方案。", lastNote(list));
        list.selectRows(meta.getId());
        list.itemClick("btn_copy");
        assertEquals("ws_po1_copy", lastShown(list).getModel().getValue("number"));
    }

    @Test
    void withoutRightsReadOnlyOrRefused() throws InterruptedException {
        WarnScheduleMetadata meta = schedule("ws1", "a_po", false);
        // Taking away new and one coded item blocks New with an error note and no form. The editor
        // still opens with the stored values, but number is disabled.
        revoke("new", "4715a0df000000ac");
        ListView list = openList();
        list.itemClick("btn_new");
        assertTrue(list.getShownForms().isEmpty());
        assertEquals("error: 您没有“监控方案”的“新增”功能操作权限。", lastNote(list));
        FormView editor = open(list, meta);
        assertFalse(editor.isEnabled("number"));
        assertEquals("ws1", editor.getModel().getValue("number"));
    }

    @Test
    void enableAndDisableOneScheduleSyncItsJob() throws InterruptedException {
        WarnScheduleMetadata meta = schedule("ws1", "a_po", false);
        schedule("ws2", "a_po", false);
        ListView list = openList();
        list.itemClick("btn_enable");
        assertEquals("tip: 请选择需要启用的监控方案。", lastNote(list));
        // Batch enable and disable are refused with a tip. A single row asks for confirmation
        // first.
        list.selectRows(list.getRows().get(0).getPkValue(), list.getRows().get(1).getPkValue());
        list.itemClick("btn_disable");
        assertEquals("tip: 暂不支持批量禁用监控方案。", lastNote(list));

        list.selectRows(meta.getId());
        list.itemClick("btn_enable");
        assertNotNull(list.getConfirmMessage());
        // Answering Yes stores the enabled flag and enables the schedule's job. The refreshed list
        // then shows ws1 ahead of ws2.
        list.answerConfirm(MessageBoxResult.Yes);
        assertTrue(WarnScheduleMetaServiceHelper.loadMetaById(meta.getId(), false).getWarnSchedule().isEnable());
        assertTrue(job(meta.getId()).getBoolean("enable"));
        assertEquals("[ws1, ws2]", numbers(list));

        list.selectRows(meta.getId());
        list.itemClick("btn_disable");
        list.answerConfirm(MessageBoxResult.Yes);
        assertFalse(job(meta.getId()).getBoolean("enable"));
    }

    @Test
    void deleteRefusedWhileEnabled() throws InterruptedException {
        WarnScheduleMetadata on = schedule("ws_on", "a_po", true);
        WarnScheduleMetadata off = schedule("ws_off", "a_po", false);
        ListView list = openList();
        // One enabled schedule in the selection blocks the whole delete.
        list.selectRows(on.getId(), off.getId());
        list.itemClick("btn_del");
        assertTrue(lastNote(list).startsWith("tip: 选择的监控方案中存在已启用的方案"));
        list.selectRows(off.getId());
        list.itemClick("btn_del");
        list.answerConfirm(MessageBoxResult.Yes);
        // Deleting the disabled schedule alone removes both its metadata and its job row.
        assertFalse(WarnScheduleMetaServiceHelper.idExists(off.getId()));
        assertEquals(null, job(off.getId()));
        assertEquals("[ws_on]", numbers(list));
    }

    @Test
    void editorOpensNewExistingAndCopyFilled() throws InterruptedException {
        WarnScheduleMetadata meta = schedule("ws1", "a_po", false);
        ListView list = openList();
        FormView editor = open(list, meta);
        assertEquals("ws1名称", editor.getModel().getValue("name").toString());
        // The editor shows the stored early-warn link, the filter grid bound to the order entity
        // with the amount row, field tree nodes, and the message and run-cycle values.
        assertEquals("ew_po", ((DynamicObject) editor.getModel().getValue("early_warn")).getString("id"));
        FilterGrid grid = editor.getControl("common_filter");
        assertEquals(ORDER, grid.getEntityNumber());
        assertEquals("amount", grid.getFilterGridState().getFilterCondition().getFilterRow().get(0).getFieldName());
        assertFalse(editor.<TreeView>getControl("tv_fields").getNodes().isEmpty());
        assertEquals("message_center", editor.getModel().getValue("msg_type"));
        assertEquals("采购员", editor.getModel().getValue("msg_receiver"));
        assertEquals("订单{billno}", editor.getModel().getValue("msg_title"));
        assertEquals("minute", editor.getModel().getValue("period_type"));
        assertEquals("28800", editor.getModel().getValue("run_time"));

        list.selectRows(meta.getId());
        list.itemClick("btn_copy");
        FormView copy = lastShown(list);
        // The copy gets a new id, a "_copy" number and a "_复制" name suffix, and keeps the message
        // title.
        assertNotEquals(meta.getId(), copy.getModel().getValue("id"));
        assertEquals("ws1_copy", copy.getModel().getValue("number"));
        assertEquals("ws1名称_复制", copy.getModel().getValue("name").toString());
        assertEquals("订单{billno}", copy.getModel().getValue("msg_title"));

        list.itemClick("btn_new");
        FormView created = lastShown(list);
        assertEquals("", created.getModel().getValue("number"));
        // After switching the language combo, msg_type still has items and period_type offers
        // seven choices.
        created.getModel().setValue("langcombo", "en_US");
        assertFalse(created.<ComboEdit>getControl("msg_type").getComboItems().isEmpty());
        assertEquals(7, created.<ComboEdit>getControl("period_type").getComboItems().size());

        // Repoints the stored schedule at an object that does not exist. Reopening after close
        // then leaves an error note in the editor.
        meta.getWarnSchedule().setEarlyWarnId("ew_gone");
        WarnScheduleMetaServiceHelper.save(meta);
        editor.close();
        editor = open(list, meta);
        assertEquals("error: 业务预警对象已不存在，该方案已失效。", lastNote(editor));
    }

    @Test
    void saveRefusesIncompleteSchedules() throws InterruptedException {
        schedule("ws_other", "a_po", false);
        WarnScheduleMetadata meta = schedule("ws1", "a_po", false);
        FormView editor = open(openList(), meta);
        // Each saveWith call breaks one field and the next line restores it, so every later save
        // meets only the next rule.
        assertEquals("tip: 请输入监控方案编码。", saveWith(editor, "number", ""));
        assertEquals("tip: 该编码已被其他监控方案使用。", saveWith(editor, "number", "ws_other"));
        editor.getModel().setValue("number", "ws1");
        assertEquals("tip: 请选择预警消息发送方式。", saveWith(editor, "msg_type", ""));
        editor.getModel().setValue("msg_type", "message_center");
        assertEquals("tip: 请设置预警消息标题。", saveWith(editor, "msg_title", ""));
        editor.getModel().setValue("msg_title", "订单{billno}");
        assertTrue(saveWith(editor, "fexpression", "amount >").startsWith("error: 表达式语法错误"));
        editor.getModel().setValue("fexpression", "");
        assertEquals("tip: 请设置执行时间。", saveWith(editor, "run_time", ""));
        editor.getModel().setValue("run_time", "28800");
        // An afterNDays row with an empty value is refused at save time with an error.
        editor.<FilterGrid>getControl("common_filter").SetValue(condition(row("amount", "earlywarn_afterNDays", "")));
        editor.itemClick("btn_save");
        assertEquals("error: N天后、后N天、后第N天作为条件，值不允许为空。", lastNote(editor));
        revoke("save");
        // With save revoked, sync records the permission error first and then a sync-failure note,
        // so the check uses contains rather than lastNote.
        editor.itemClick("btn_sync");
        assertTrue(editor.getNotifications().contains("error: 您没有“预警监控方案”的“保存”功能操作权限。"));
        assertEquals("error: 同步至调度中心失败。", lastNote(editor));
    }

    /**
     * Sets one field, clicks save and returns the resulting last note.
     */
    private static String saveWith(FormView editor, String key, Object value) {
        editor.getModel().setValue(key, value);
        editor.itemClick("btn_save");
        return lastNote(editor);
    }

    @Test
    void saveStoresAndSyncsTheJob() throws InterruptedException {
        WarnScheduleMetadata meta = schedule("ws1", "a_po", false);
        ListView list = openList();
        FormView editor = open(list, meta);
        // Hourly with repeat 2 plus the stored 28800 run time (08:00, zero minutes) is expected to
        // give the cron "0 0 0/2 * * ?".
        editor.getModel().setValue("period_type", "hour");
        editor.getModel().setValue("period_repeat", 2);
        editor.getModel().setValue("enable", true);
        editor.itemClick("btn_save");
        assertEquals("success: 保存成功。", lastNote(editor));
        WarnSchedule stored = WarnScheduleMetaServiceHelper.loadMetaById(meta.getId(), false).getWarnSchedule();
        assertEquals("hour", stored.getRunCycle().getPeriodType());
        assertEquals("0 0 0/2 * * ?", job(meta.getId()).getString("cron"));
        assertTrue(job(meta.getId()).getBoolean("enable"));

        // Save-and-copy keeps the same editor but loads a copy numbered ws1_copy. Syncing it
        // stores a separate schedule with its own job.
        editor.itemClick("btn_save_and_copy");
        assertEquals("ws1_copy", editor.getModel().getValue("number"));
        editor.itemClick("btn_sync");
        assertEquals("success: 成功同步至调度中心。", lastNote(editor));
        String copyId = WarnScheduleMetaServiceHelper.getIdByNumber("ws1_copy");
        assertNotEquals(meta.getId(), copyId);
        assertNotNull(job(copyId));

        // English texts are entered between the two language switches. After save-and-new, the
        // title is blank in both languages, and the new id has not been stored yet.
        editor.getModel().setValue("langcombo", "en_US");
        editor.getModel().setValue("msg_title", "Order {billno}");
        editor.getModel().setValue("msg_single_content", "Amount {amount}");
        editor.getModel().setValue("langcombo", "zh_CN");
        editor.itemClick("btn_save_and_new");
        assertEquals("", editor.getModel().getValue("number"));
        assertEquals("", editor.getModel().getValue("msg_title"));
        editor.getModel().setValue("langcombo", "en_US");
        assertEquals("", editor.getModel().getValue("msg_title"));
        assertFalse(WarnScheduleMetaServiceHelper.idExists((String) editor.getModel().getValue("id")));
    }

    @Test
    void runNowSavesRunsAndEndsTheLog() throws InterruptedException {
        order("PO-1", "500");
        order("PO-2", "50");
        WarnScheduleMetadata meta = schedule("ws1", "a_po", false);
        FormView editor = open(openList(), meta);
        editor.getModel().setValue("msg_title", "超额{billno}");
        // Running uses the edited, unsaved title. Only PO-1 passes amount > 100, so exactly one
        // message goes to the buyer and one Success log is written.
        editor.itemClick("btn_run");
        assertEquals("success: 手动执行成功。", lastNote(editor));
        List<MessageInfo> outbox = MessageCenterServiceHelper.getOutbox();
        assertEquals(1, outbox.size());
        assertEquals("超额PO-1", outbox.get(0).getTitle());
        assertEquals(Collections.singletonList(receiver), outbox.get(0).getUserIds());
        assertEquals("[" + WarnScheduleStatus.Success.getStatus() + "]", logStatuses(meta));

        // A run with the {email} title fails, shows an error note, and adds a Failure entry to the
        // log.
        editor.getModel().setValue("msg_title", "{email}");
        editor.itemClick("btn_run");
        assertTrue(lastNote(editor).startsWith("error: 手动执行失败，原因为："));
        assertTrue(logStatuses(meta).contains(WarnScheduleStatus.Failure.getStatus()));

        revoke("manual");
        editor.itemClick("btn_run");
        assertEquals("error: 您没有“预警监控方案”的“手工执行”功能操作权限。", lastNote(editor));
    }

    private static String logStatuses(WarnScheduleMetadata meta) {
        // Collects the status of each warn_earlywarn_log row for the schedule, in query order, as
        // a bracketed string.
        return QueryServiceHelper.query("warn_earlywarn_log", "status", new QFilter("warnscheduleid", "=",
                meta.getId()).toArray()).stream().map(log -> log.getString("status")).collect(Collectors.toList()).toString();
    }

    @Test
    void scheduleBuiltInTheEditorRunsAndSendsMessages() {
        order("PO-1", "500");
        order("PO-2", "50");
        ListView list = openList();
        list.treeNodeClick("a_po");
        list.itemClick("btn_new");
        FormView editor = lastShown(list);
        editor.getModel().setValue("number", "ws_e2e");
        editor.getModel().setValue("name", new LocaleString("超额订单"));
        // The F7 picker returns a list view. Selecting ew_po and confirming fills early_warn.
        ListView objects = editor.<BasedataEdit>getControl("early_warn").clickF7();
        objects.selectRows("ew_po");
        objects.confirmSelection();
        FilterGrid grid = editor.getControl("common_filter");
        // The filter columns come from ew_po's data source, so the amount field is offered.
        assertTrue(grid.getFilterColumns().stream().anyMatch(c -> "amount".equals(c.get("fieldName"))));
        grid.SetValue(condition(row("amount", "greater", "100")));
        editor.getModel().setValue("msg_type", "message_center");
        enterMessage(editor, "msg_title", "订单{billno}");
        enterMessage(editor, "msg_single_content", "金额{amount}");

        // Receivers are picked through two nested dialogs: a user list opened from the receivers
        // form, confirmed, then closed with btnok.
        editor.click("msg_receiver");
        FormView receivers = lastShown(editor);
        receivers.click("userbuttonnew");
        ListView users = (ListView) lastShown(receivers);
        users.selectRows(receiver);
        users.confirmSelection();
        receivers.click("btnok");
        assertEquals("采购员", editor.getModel().getValue("msg_receiver"));

        editor.click("monitor_period");
        FormView period = lastShown(editor);
        period.getModel().setValue("period_type", "hour");
        period.getModel().setValue("period_repeat", 2);
        period.getModel().setValue("monitor_start_time", "2024-01-01");
        // 8 * 3600 + 30 * 60 = 30600 seconds is 08:30. With hourly repeat 2, the expected cron is
        // "0 30 0/2 * * ?".
        period.getModel().setValue("run_time", String.valueOf(8 * 3600 + 30 * 60));
        period.click("btn_confirm");

        editor.itemClick("btn_run");
        assertEquals("success: 手动执行成功。", lastNote(editor));
        List<MessageInfo> outbox = MessageCenterServiceHelper.getOutbox();
        assertEquals(1, outbox.size());
        assertEquals("订单PO-1", outbox.get(0).getTitle());
        assertEquals("金额500.00", outbox.get(0).getContent());
        assertEquals(Collections.singletonList(receiver), outbox.get(0).getUserIds());
        WarnScheduleMetadata stored = WarnScheduleMetaServiceHelper.loadMetaByNumber("ws_e2e", false);
        assertEquals("2024-01-01", stored.getWarnSchedule().getRunCycle().getStartDate());
        assertEquals("0 30 0/2 * * ?", job(stored.getId()).getString("cron"));
    }

    /**
     * Enters text through the field's dialog, confirms it, and asserts the text came back into the
     * editor field.
     */
    private static void enterMessage(FormView editor, String field, String text) {
        editor.click(field);
        FormView dialog = lastShown(editor);
        dialog.getModel().setValue("text", text);
        dialog.click("btn_ok");
        assertEquals(text, editor.getModel().getValue(field));
    }
}
