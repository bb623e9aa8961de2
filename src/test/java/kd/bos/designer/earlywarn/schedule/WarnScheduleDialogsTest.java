/*
 * Drives the warn schedule editor and its child dialogs through stub form views the way a user
 * would, then reloads the saved metadata to check what each area stored. Before each test, seed
 * clears the in-memory store. It then stores a cloud, two apps, an order entity, the admin user,
 * an SMS channel, the admin's schedule permissions and three early-warn objects, two in app a_ew
 * and one in a_far. Most tests open the editor on a schedule built by stored, change values, and
 * then call saved. saved clicks save, requires the success notification and loads the metadata
 * back by the editor's id.
 */
package kd.bos.designer.earlywarn.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warnschedule.RunCycle;
import kd.bos.entity.earlywarn.warnschedule.WarnCondition;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.store.MemoryStore;

/**
 * The schedule editor's object, condition, message, receiver and period areas and dialogs, as users drive them.
 */
public class WarnScheduleDialogsTest {

    /**
     * Data source entity shared by every seeded early-warn object, so all of them expose the same
     * order fields.
     */
    private static final String ORDER = "ewtest_order";

    @BeforeEach
    void seed() {
        MemoryStore.clear();
        DynamicObject cloud = save("bos_devportal_bizcloud", "id", "c_ew", "number", "ewc", "name", "测试云");
        save("bos_devportal_bizapp", "id", "a_ew", "number", "ewtest", "name", "测试应用", "bizcloud", cloud);
        save("bos_devportal_bizapp", "id", "a_far", "number", "far", "name", "别的应用", "bizcloud", cloud);
        save("bos_entityobject", "id", ORDER, "number", ORDER, "name", new LocaleString("测试订单"));
        // The admin gets pk 1L so that receiver id "1" in stored resolves to 管理员.
        save("bos_user", "id", 1L, "number", "admin", "name", "管理员", "enable", true);
        save("msg_channel", "number", "sms", "name", "短信", "enable", true);
        // These permission items let user 1 create and save schedules; the middle item is used as
        // given.
        for (String item : new String[] { "new", "4715a0df000000ac", "save" }) {
            save("perm_userperm", "user", BusinessDataServiceHelper.loadSingle(1L, "bos_user"), "app", "cts",
                    "entity", "bos_warnschedule", "permitem", item);
        }
        // Only ew_cond has a condition form, which replaces the common filter with
        // ewtest_condform. ew_far belongs to a_far, so it never appears in the a_ew object list.
        element("ew_order", "a_ew", null);
        element("ew_cond", "a_ew", "ewtest_condform");
        element("ew_far", "a_far", null);
    }

    /**
     * The stored object's id equals its number and its data source is ORDER. Its one enabled
     * custom receiver, x.Receiver, later becomes the only custom receiver choice.
     */
    private static void element(String number, String app, String conditionForm) {
        EarlyWarnMetadata meta = new EarlyWarnMetadata();
        meta.setId(number);
        meta.setNumber(number);
        meta.setName(new LocaleString(number));
        meta.setBizappId(app);
        meta.getWarnElement().setDataSourceId(ORDER);
        meta.getWarnElement().setConditionFormId(conditionForm);
        EWPlugin receiver = new EWPlugin();
        receiver.setClassName("x.Receiver");
        receiver.setEnabled(true);
        meta.getWarnElement().setCustomReceivers(Collections.singletonList(receiver));
        EarlyWarnMetaServicHelper.save(meta);
    }

    /**
     * Values alternate field name then value, so they must come in pairs. The saved object is
     * returned so its pk can feed later rows, as cloud feeds the two apps.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    /** a stored schedule on the object: to the admin through the message center, every minute */
    private static String stored(String earlyWarn) {
        WarnScheduleMetadata meta = WarnScheduleTemplate.createBlankMeta();
        meta.setNumber("ws_" + earlyWarn);
        meta.setName(new LocaleString("方案"));
        meta.getWarnSchedule().setBizAppId("a_ew");
        meta.getWarnSchedule().setEarlyWarnId(earlyWarn);
        WarnMessageConfig config = meta.getWarnSchedule().getMessageConfig();
        config.setTitle("订单");
        config.setSingleContent("{billno}");
        // Message center is the only send type here; the message test adds sms through msg_type.
        config.setSendTypes(Collections.singletonList(new WarnMessageSendType(null, "消息中心", "message_center")));
        WarnMessageReceiver admin = new WarnMessageReceiver();
        admin.setReceiverType("user");
        admin.setId("1");
        admin.setName("管理员");
        WarnMessageReceiverType users = new WarnMessageReceiverType();
        users.setType("user");
        users.setReceivers(Collections.singletonList(admin));
        config.setReceiverTypes(Collections.singletonList(users));
        RunCycle cycle = meta.getWarnSchedule().getRunCycle();
        // No period value is set, so this every-minute cycle needs no weekdays or days to be
        // valid.
        cycle.setRangeType("from_start_date");
        cycle.setPeriodType("minute");
        // 3600 seconds after midnight is 01:00, which the period dialog later shows as 01:00:00.
        cycle.setRunTime(3600);
        WarnScheduleMetaServiceHelper.save(meta);
        return meta.getId();
    }

    private static FormView openEditor(String id) {
        // Opens the edit page in app a_ew on an existing schedule id.
        return (FormView) SessionManager.getCurrent().showForm(WarnScheduleEditPlugin.show("a_ew", id, false, null));
    }

    /**
     * Child forms are added in the order they were shown, so the last one is the dialog the
     * previous click opened.
     */
    private static FormView lastShown(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    /**
     * Notifications are text prefixed by their kind, such as "tip: ", "error: " or "success: ",
     * and the assertions match on that prefix.
     */
    private static String lastNote(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    /**
     * Fails unless the save succeeds, then reloads from storage instead of reading the editor
     * model, so later checks see what was persisted.
     */
    private static WarnScheduleMetadata saved(FormView editor) {
        editor.itemClick("btn_save");
        assertEquals("success: 保存成功。", lastNote(editor));
        return WarnScheduleMetaServiceHelper.loadMetaById((String) editor.getModel().getValue("id"), false);
    }

    /**
     * Switches the early-warn object through its F7 list, so the editor runs the same change
     * handling as for a user's pick.
     */
    private static void pick(FormView editor, String number) {
        ListView f7 = editor.<BasedataEdit>getControl("early_warn").clickF7();
        f7.selectRows(number);
        f7.confirmSelection();
    }

    private static List<String> items(FormView view, String key) {
        return view.<ComboEdit>getControl(key).getComboItems().stream().map(ComboItem::getValue)
                .collect(Collectors.toList());
    }

    /**
     * Builds one common-filter row with a single value; an empty string is used to reach the
     * blank-value check.
     */
    private static SimpleFilterRow row(String field, String compareType, String value) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(field);
        row.setCompareType(compareType);
        row.setValue(Collections.singletonList(new FilterValue(value)));
        return row;
    }

    @Test
    void objectChoiceDrivesConditionAndMessageChoices() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_warnschedule");
        ListView list = (ListView) SessionManager.getCurrent().showForm(parameter);
        list.treeNodeClick("a_ew");
        list.itemClick("btn_new");
        FormView editor = lastShown(list);
        ListView f7 = editor.<BasedataEdit>getControl("early_warn").clickF7();
        // Only the two objects of app a_ew are listed.
        assertEquals(2, f7.getRows().size());
        f7.selectRows("ew_order");
        f7.confirmSelection();

        // Collects the compare types the filter grid offers for the due-date field; the earlywarn_
        // relative-day types have to be among them.
        List<String> compares = editor.<FilterGrid>getControl("common_filter").getFilterColumns().stream()
                .filter(c -> "duedate".equals(c.get("fieldName"))).flatMap(c -> ((List<?>) c.get("compareTypes")).stream())
                .map(c -> ((CompareTypeDto) c).getId()).collect(Collectors.toList());
        assertTrue(compares.containsAll(Arrays.asList("earlywarn_afterNDays", "earlywarn_nDaysAfter")), compares.toString());
        assertEquals(ORDER, editor.<TreeView>getControl("tv_fields").getNodes().get(0).getId());
        // Send types come from enabled channels, which here are message center plus the seeded
        // sms.
        assertEquals(Arrays.asList("message_center", "sms"), items(editor, "msg_type"));
        assertTrue(items(editor, "groupfield").containsAll(Arrays.asList("billno", "creator.name")));
        assertTrue(editor.getNotifications().isEmpty());

        // A title is set first to show what switching objects resets. After ew_cond is picked, the
        // editor shows a tip, keeps one field tree root, empties the title, opens the condition
        // form and hides the common filter.
        editor.getModel().setValue("msg_title", "订单{billno}");
        pick(editor, "ew_cond");
        assertEquals("tip: 预警对象已修改，请重新设置预警内容。", lastNote(editor));
        assertEquals(1, editor.<TreeView>getControl("tv_fields").getNodes().size());
        assertEquals("", editor.getModel().getValue("msg_title"));
        assertEquals("ewtest_condform", lastShown(editor).getFormShowParameter().getFormId());
        assertFalse(editor.isVisible("common_filter"));
    }

    @Test
    void conditionRowsExpressionAndCustomFormAreStored() {
        FormView editor = openEditor(stored("ew_order"));
        FilterGrid grid = editor.getControl("common_filter");
        FilterCondition condition = new FilterCondition();
        // A relative-days compare with a blank value blocks saving with an error; the same row
        // with value 3 then goes through.
        condition.setFilterRow(Arrays.asList(row("amount", "greater", "100"), row("duedate", "earlywarn_nDaysAfter", "")));
        grid.SetValue(condition);
        editor.itemClick("btn_save");
        assertEquals("error: N天后、后N天、后第N天作为条件，值不允许为空。", lastNote(editor));
        condition.setFilterRow(Arrays.asList(row("amount", "greater", "100"), row("duedate", "earlywarn_nDaysAfter", "3")));
        grid.SetValue(condition);

        TreeView fields = editor.getControl("tv_fields");
        // Each node click appends the field key to fexpression and its caption to ftranexpr. Text
        // typed between clicks is kept in both, giving amount > 10 && billno and 金额 > 10 && 单据编号.
        fields.clickNode("amount");
        editor.getModel().setValue("fexpression", editor.getModel().getValue("fexpression") + " > 10 && ");
        fields.clickNode("billno");
        assertEquals("amount > 10 && billno", editor.getModel().getValue("fexpression"));
        assertEquals("金额 > 10 && 单据编号", editor.getModel().getValue("ftranexpr"));
        // A trailing && fails the syntax check on save.
        editor.getModel().setValue("fexpression", "amount > 10 &&");
        editor.itemClick("btn_save");
        assertTrue(lastNote(editor).startsWith("error: 表达式语法错误"), lastNote(editor));
        editor.getModel().setValue("fexpression", "amount > 10 && billno != 'x'");

        // The stored translation keeps the literal 'x' unchanged after the translated field
        // captions.
        WarnCondition stored = saved(editor).getWarnSchedule().getWarnCondition();
        assertEquals("earlywarn_nDaysAfter", stored.getFilterCondition().getFilterRow().get(1).getCompareType());
        assertEquals("3", stored.getFilterCondition().getFilterRow().get(1).getValue().get(0).getValue());
        assertEquals("金额 > 10 && 单据编号 != 'x'", stored.getFormulaCondition().getTranslation());

        // With ew_cond, the editor opens its condition form at once. Blanking minamount blocks
        // saving with a tip that names 最小金额. Once it is 50, both values are stored in the custom
        // data JSON.
        FormView withForm = openEditor(stored("ew_cond"));
        FormView conditionForm = lastShown(withForm);
        assertEquals("ewtest_condform", conditionForm.getFormShowParameter().getFormId());
        conditionForm.getModel().setValue("keyword", "bolt");
        conditionForm.getModel().setValue("minamount", null);
        withForm.itemClick("btn_save");
        assertTrue(lastNote(withForm).startsWith("tip: ") && lastNote(withForm).contains("最小金额"));
        conditionForm.getModel().setValue("minamount", 50);
        String json = saved(withForm).getWarnSchedule().getWarnCondition().getCustomDataJson();
        assertTrue(json.contains("\"keyword\":\"bolt\"") && json.contains("\"minamount\":50"), json);
        // The amount is cleared again before switching back to ew_order. The common filter and
        // advanced tab reappear, and save now stops with the send-type tip.
        conditionForm.getModel().setValue("minamount", null);
        pick(withForm, "ew_order");
        assertTrue(withForm.isVisible("common_filter") && withForm.isVisible("tab_advanced_condition"));
        withForm.itemClick("btn_save");
        assertEquals("tip: 请选择预警消息发送方式。", lastNote(withForm));
    }

    @Test
    void messageDialogsChecksChannelsAndLanguages() {
        FormView editor = openEditor(stored("ew_order"));
        editor.click("msg_title");
        FormView title = lastShown(editor);
        assertEquals("bos_warn_message_edit", title.getFormShowParameter().getFormId());
        // The title dialog hides the quick_process option.
        assertFalse(title.isVisible("quick_process"));
        // Putting the tree's cursor at position 0 of text makes the clicked field go to the front,
        // turning 订单 into {billno}订单.
        title.setViewState("tree_view", Collections.singletonMap("text", 0));
        title.<TreeView>getControl("tree_view").clickNode("billno");
        title.click("btn_ok");
        assertEquals("{billno}订单", editor.getModel().getValue("msg_title"));

        // With merged messages on, the merged dialog is bos_ws_message_edit. A field click goes to
        // whatever was last focused or clicked: {totalCount} after 共 in the head, field billno
        // into table column 1 titled 单号, and {totalCount} again in the end text.
        editor.getModel().setValue("merge_msg", true);
        editor.click("msg_merge_content");
        FormView merged = lastShown(editor);
        assertEquals("bos_ws_message_edit", merged.getFormShowParameter().getFormId());
        TreeView mergedFields = merged.getControl("tree_view");
        merged.getModel().setValue("message_head", "共");
        merged.<TextEdit>getControl("message_head").focus();
        mergedFields.clickNode("totalCount");
        merged.<EntryGrid>getControl("message_table").cellClick("column1", 1, false);
        mergedFields.clickNode("billno");
        merged.getModel().setValue("column1", "单号", 0);
        merged.<TextEdit>getControl("message_end").focus();
        mergedFields.clickNode("totalCount");
        merged.click("btnok");

        editor.click("msg_single_content");
        FormView single = lastShown(editor);
        // An unclosed brace fails the template format check. An unknown field such as {nope} only
        // asks for confirmation, and after Yes the text is kept as typed.
        single.getModel().setValue("text", "金额{amount");
        single.click("btn_ok");
        assertTrue(lastNote(single).startsWith("error: 消息模板格式不正确"), lastNote(single));
        single.getModel().setValue("text", "金额{amount}{nope}");
        single.getModel().setValue("quick_process", true);
        single.click("btn_ok");
        assertTrue(single.getConfirmMessage().contains("{nope}"));
        single.answerConfirm(MessageBoxResult.Yes);
        assertEquals("金额{amount}{nope}", editor.getModel().getValue("msg_single_content"));

        // Message texts are kept per language. Switching to en_US shows an empty title, and
        // switching back restores {billno}订单. The English title is saved as an en_US
        // multi-language config.
        editor.getModel().setValue("msg_type", "message_center,sms");
        editor.getModel().setValue("groupfield", "status");
        editor.getModel().setValue("langcombo", "en_US");
        assertEquals("", editor.getModel().getValue("msg_title"));
        editor.getModel().setValue("msg_title", "Order {billno}");
        editor.getModel().setValue("msg_single_content", "Amount {amount}");
        editor.getModel().setValue("langcombo", "zh_CN");
        assertEquals("{billno}订单", editor.getModel().getValue("msg_title"));

        WarnMessageConfig config = saved(editor).getWarnSchedule().getMessageConfig();
        assertEquals("message_center,sms", config.getSendTypeNumbers());
        // quick_process was ticked in the single-content dialog, and merge_msg in the editor.
        assertTrue(config.isQuickProcessing() && config.isMergeSendMessage());
        assertEquals("status", config.getGroupField());
        assertEquals("共{totalCount}", config.getMergeMessageContent().getMessageHead());
        assertEquals("单号:billno", config.getMergeMessageContent().getTableColumns().get(0).getTitle() + ":"
                + config.getMergeMessageContent().getTableColumns().get(0).getField());
        assertEquals("{totalCount}", config.getMergeMessageContent().getMessageEnd());
        assertEquals("Order {billno}", config.getMulilangConfigs().stream()
                .filter(c -> "en_US".equals(c.getLangType())).findFirst().get().getTitle());
    }

    @Test
    void receiverDialogsComeBackShownAndStored() {
        // A role and two orgs are seeded so each receiver kind has something to pick.
        save("perm_role", "id", "r1", "number", "r1", "name", "审批角色");
        Object org = save("bos_org", "number", "o1", "name", "总部", "enable", true).getPkValue();
        save("bos_org", "number", "o2", "name", "分部", "enable", true);
        FormView editor = openEditor(stored("ew_order"));
        editor.click("msg_receiver");
        FormView receivers = lastShown(editor);
        assertEquals("bos_warn_scheme_receiver", receivers.getFormShowParameter().getFormId());
        // The dialog opens showing the stored admin receiver.
        assertEquals("管理员", receivers.getModel().getValue("userselectvalue"));

        receivers.click("rolebuttonnew");
        ListView roles = (ListView) lastShown(receivers);
        assertEquals("bos_templatetreelistf7", roles.getFormShowParameter().getFormId());
        roles.selectRows("r1");
        roles.confirmSelection();
        receivers.click("orgbuttonnew");
        FormView orgs = lastShown(receivers);
        // clickF7(0) opens the org list for entry row 0. Once a second row exists, the row-1 list
        // offers only 分部 because 总部 is already taken.
        ListView orgList = orgs.<BasedataEdit>getControl("adminorg").clickF7(0);
        orgList.selectRows(org);
        orgList.confirmSelection();
        orgs.getModel().createNewEntryRow("orgentry");
        assertEquals("[分部]", orgs.<BasedataEdit>getControl("adminorg").clickF7(1).getRows().stream()
                .map(o -> o.getString("name")).collect(Collectors.toList()).toString());
        // The relationship and scope of row 0 are stored with the org id as id:include:director.
        orgs.getModel().setValue("suborg", "include", 0);
        orgs.getModel().setValue("scope", "director", 0);
        orgs.click("btnok");
        receivers.click("relationbuttonnew");
        FormView relations = lastShown(receivers);
        // Relation choices are the order's person fields, including the entry's handler.
        assertEquals(Arrays.asList("creator", "org", "entryentity.handler"), items(relations, "field"));
        relations.getModel().setValue("field", "entryentity.handler", 0);
        relations.click("btnok");
        receivers.click("externalbuttonnew");
        FormView external = lastShown(receivers);
        external.getModel().setValue("telephonefield", "13800000000", 0);
        external.getModel().setValue("emailfield", "a@b.cn", 0);
        external.click("btnok");
        // The only custom receiver offered is the early-warn object's enabled plugin, x.Receiver.
        assertEquals(Collections.singletonList("x.Receiver"), items(receivers, "customselectvalue"));
        receivers.getModel().setValue("customselectvalue", "x.Receiver");
        assertEquals("审批角色", receivers.getModel().getValue("roleselectvalue"));
        assertEquals("总部", receivers.getModel().getValue("orgselectvalue"));
        assertEquals("经办人", receivers.getModel().getValue("relationselectvalue"));
        // Each pair names a button and the entry its dialog edits, and buttonclear has to empty
        // that entry. Closing without OK keeps the earlier org and relation picks, as the summary
        // and stored types below show.
        for (String dialog : new String[] { "orgbuttonnew:orgentry", "relationbuttonnew:relationentry" }) {
            receivers.click(dialog.split(":")[0]);
            lastShown(receivers).click("buttonclear");
            assertTrue(lastShown(receivers).getModel().getEntryEntity(dialog.split(":")[1]).isEmpty(), dialog);
            lastShown(receivers).close();
        }
        receivers.click("btnok");
        // The summary joins the receiver names in kind order, and the external phone appears
        // shortened to 138000000....
        assertEquals("管理员,审批角色,总部,经办人,138000000...", editor.getModel().getValue("msg_receiver"));

        // Stored kinds come back in the fixed order user, role, org, relation, external, custom.
        // Indexes 2, 3 and 5 therefore pick the org, relation and custom receivers.
        List<WarnMessageReceiverType> types = saved(editor).getWarnSchedule().getMessageConfig().getReceiverTypes();
        assertEquals("[user, role, org, relation_person, external_person, custom_receiver]",
                types.stream().map(WarnMessageReceiverType::getType).collect(Collectors.toList()).toString());
        WarnMessageReceiver orgReceiver = types.get(2).getReceivers().get(0);
        assertEquals(org + ":include:director", orgReceiver.getId() + ":" + orgReceiver.getRelationshipType() + ":"
                + orgReceiver.getScope());
        // Relation receiver ids are prefixed with the data source entity.
        assertEquals(ORDER + ".entryentity.handler", types.get(3).getReceivers().get(0).getId());
        assertEquals("x.Receiver", types.get(5).getReceivers().get(0).getName());
    }

    @Test
    void periodDialogDescribesChecksAndIsStored() {
        FormView editor = openEditor(stored("ew_order"));
        editor.click("monitor_period");
        FormView period = lastShown(editor);
        // Minute repeats above 59 are cut to 59 with a tip. Week allows a repeat of 1 only, and
        // confirming a weekly cycle needs at least one weekday.
        period.getModel().setValue("period_repeat", 75);
        assertEquals("tip: 重复时间单位为分钟，最多只能每59分钟重复执行。", lastNote(period));
        assertEquals(59, period.getModel().getValue("period_repeat"));
        period.getModel().setValue("period_type", "week");
        assertEquals("tip: 重复时间单位为周，暂只支持每周重复执行。", lastNote(period));
        period.click("btn_confirm");
        assertEquals("tip: 请设置每周需要执行的星期。", lastNote(period));

        // For the cron type, unparsable text is an error. A cron firing every second is rejected
        // as finer than a minute, and confirming then leaves the dialog open.
        period.getModel().setValue("run_time", "3600");
        period.getModel().setValue("period_type", "cron");
        period.getModel().setValue("period_cron", "every minute");
        assertTrue(lastNote(period).startsWith("error: corn表达式设置错误"));
        period.getModel().setValue("period_cron", "* * * * * ?");
        assertEquals("error: cron表达式的周期设置有误，只支持分钟级别的周期。", lastNote(period));
        period.click("btn_confirm");
        assertFalse(period.isClosed());

        // Every 2 months on the first Monday at 01:00. The description is a summary line, a header
        // line and ten upcoming run times, so splitting on CRLF gives 12 lines.
        period.getModel().setValue("period_type", "month");
        period.getModel().setValue("period_repeat", 2);
        period.getModel().setValue("execute_type", "by_week");
        period.getModel().setValue("which_week", "1");
        period.getModel().setValue("period_single_week", "Monday");
        String description = (String) period.getModel().getValue("monitor_description");
        assertTrue(description.contains("每2月第一个星期一 01:00:00执行\r\n预计最近十次的执行时间："), description);
        assertEquals(12, description.split("\r\n").length);
        period.click("btn_confirm");
        assertTrue(period.isClosed());
        // Confirming copies the description into monitor_period, and reopening restores which_week
        // from the editor.
        assertEquals(description, editor.getModel().getValue("monitor_period"));
        editor.click("monitor_period");
        assertEquals("1", lastShown(editor).getModel().getValue("which_week"));

        RunCycle cycle = saved(editor).getWarnSchedule().getRunCycle();
        // The stored cycle keeps the month period 2, by_week, number 1 and run time 3600, with
        // Monday as its first period value.
        assertEquals("month:2:by_week:1:3600", cycle.getPeriodType() + ":" + cycle.getPeriod() + ":"
                + cycle.getExecuteType() + ":" + cycle.getWhichNumber() + ":" + cycle.getRunTime());
        assertEquals("Monday", cycle.getPeriodValues().get(0).getValue());
        // The last shown form is the period dialog reopened above. Confirming a weekly
        // Monday,Thursday cycle adds no new editor notification and fills period_weeks.
        FormView weekly = lastShown(editor);
        weekly.getModel().setValue("period_type", "week");
        weekly.getModel().setValue("period_weeks", "Monday,Thursday");
        weekly.click("btn_confirm");
        assertEquals("success: 保存成功。", lastNote(editor));
        assertEquals("Monday,Thursday", editor.getModel().getValue("period_weeks"));

        // A bare period object with run time 0, midnight, passes checkData.
        WSPeriodBo everyMinute = new WSPeriodBo();
        everyMinute.setRunTime(0);
        assertTrue(everyMinute.checkData());
    }

    @Test
    void oldSchemeUsesTheOldReceiverAndMergedDialogs() {
        // isUseNewWarnScheme set to false switches the editor to the older dialogs,
        // bos_warnschedule_receiver for receivers and the plain text editor for merged content.
        save("bos_customparam", "name", "isUseNewWarnScheme", "value", "false");
        FormView editor = openEditor(stored("ew_order"));
        editor.click("msg_receiver");
        FormView receivers = lastShown(editor);
        assertEquals("bos_warnschedule_receiver", receivers.getFormShowParameter().getFormId());
        receivers.click("relationbuttonnew");
        FormView relations = lastShown(receivers);
        relations.getModel().setValue("field", "creator", 0);
        relations.click("btnok");
        receivers.click("btnok");
        // The creator relation appears in the summary as 创建人, after the stored admin.
        assertEquals("管理员,创建人", editor.getModel().getValue("msg_receiver"));
        saved(editor);

        editor.getModel().setValue("merge_msg", true);
        editor.click("msg_merge_content");
        FormView merged = lastShown(editor);
        assertEquals("bos_warn_message_edit", merged.getFormShowParameter().getFormId());
        // In the older scheme, merged content is one text template stored as mergeContent instead
        // of head, table and end.
        merged.getModel().setValue("text", "共{totalCount}条");
        merged.click("btn_ok");
        WarnMessageConfig config = saved(editor).getWarnSchedule().getMessageConfig();
        assertEquals("共{totalCount}条", config.getMergeContent());
        // Only the user and relation kinds are stored, since no other kind was picked.
        assertEquals("user,relation_person", config.getReceiverTypes().stream().map(WarnMessageReceiverType::getType)
                .collect(Collectors.joining(",")));
    }
}
