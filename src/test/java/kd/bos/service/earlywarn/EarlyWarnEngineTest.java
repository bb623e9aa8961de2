/*
 * Drives the early-warning engine against the in-memory store. Each test seeds users and
 * ewtest_order rows, then builds a WarnScheduleMetadata with filter rows, formulas, receivers and
 * message settings. It executes the schedule and reads the message-center outbox. run saves the
 * schedule and clears the outbox before each execution, so an outbox read sees only the latest
 * run. The nested plugin classes are referenced by class name through EWPlugin entries on the warn
 * element. The last test checks the run log that execute writes for a caller-supplied log id and
 * for none.
 */
package kd.bos.service.earlywarn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.designer.earlywarn.utils.MulilangConfig;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.log.WarnScheduleStatus;
import kd.bos.entity.earlywarn.warn.EWPlugin;
import kd.bos.entity.earlywarn.warn.events.CustomReceiversArgs;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.entity.earlywarn.warnschedule.FormulaCondition;
import kd.bos.entity.earlywarn.warnschedule.MessageContent;
import kd.bos.entity.earlywarn.warnschedule.MessageTableColumn;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.orm.query.QFilter;
import kd.bos.service.earlywarn.engine.action.EngineLog;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnLogHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Schedules run through "EarlyWarnService".execute on rows of the test entity ewtest_order.
 */
public class EarlyWarnEngineTest {

    /**
     * Entity number of the test orders, also used in the relation-person receiver id and the
     * expected quick-processing link.
     */
    static final String ORDER = "ewtest_order";

    /**
     * Keys of the seeded creator and handler users, reassigned in seed before every test; order
     * stores them as the creator field and as each entry's handler.
     */
    private long creator;
    private long handler;

    @BeforeEach
    void seed() {
        // Store and outbox are emptied first so rows and messages of one test never reach the
        // next, since seeding reuses fixed bill numbers.
        MemoryStore.clear();
        MessageCenterServiceHelper.clearOutbox();
        // Admin is saved with id 1; the other users pass 0, so user leaves the id unset and
        // returns the key the save assigns.
        user(1L, "admin");
        creator = user(0L, "creator");
        handler = user(0L, "handler");
    }

    // ---------------------------------------------------------------- messages

    @Test
    void singleMessagePerHitRowWithFilledTemplate() {
        long roleUser = user(0L, "roleuser");
        DynamicObject role = BusinessDataServiceHelper.newDynamicObject("perm_role");
        role.set("id", "r1");
        role.set("number", "r1");
        // The role's only user is roleuser, so the role receiver should add exactly that user.
        role.getDynamicObjectCollection("users").addNew().set("user", load("bos_user", roleUser));
        save(role);
        // Only A-1 passes the amount filter of 100, so A-2 must produce no message.
        order("A-1", "1234.5", days(2), "C", "bolt", "3");
        order("A-2", "50", days(2), "C", "nut", "1");

        WarnScheduleMetadata meta = schedule(row("amount", "greater", "100"));
        WarnMessageConfig config = meta.getWarnSchedule().getMessageConfig();
        config.setTitle("订单{billno}");
        config.setSingleContent("金额{amount}，状态{status}，到期{duedate}，物料{entryentity.material}，数量{entryentity.qty}");
        config.setSendTypes(Arrays.asList(new WarnMessageSendType(null, "消息中心", "message_center"),
                new WarnMessageSendType(2L, "短信", "sms")));
        // Three receiver kinds: the creator as a user, role r1, and an external person reached by
        // phone and by email.
        config.setReceiverTypes(Arrays.asList(receivers("user", receiver("user", String.valueOf(creator))),
                receivers("role", receiver("role", "r1")),
                receivers("external_person", external("phone", "13800000000"), external("email", "a@b.cn"))));
        EarlyWarnServiceResult result = run(meta);

        assertEquals(EarlyWarnServiceResult.Status.SUCCESS, result.getStatus(), result.getMessage());
        List<MessageInfo> outbox = MessageCenterServiceHelper.getOutbox();
        // users + external, each split into the message center (no title prefix) and sms (with it)
        assertEquals(4, outbox.size());
        // User and role receivers are merged into one message-center message whose user ids are
        // the creator and the role's user.
        MessageInfo toUsers = outbox.stream().filter(m -> m.getUserIds() != null
                && "message_center".equals(m.getNotifyType())).findFirst().get();
        assertEquals(new HashSet<>(Arrays.asList(creator, roleUser)), new HashSet<>(toUsers.getUserIds()));
        assertEquals("订单A-1", toUsers.getTitle());
        String due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(days(2));
        // Values are formatted by field type: amount 1234.5 as 1,234.50, status code C as its
        // label, the date as yyyy-MM-dd HH:mm:ss, and entry qty 3 as 3.00.
        assertEquals("金额1,234.50，状态已审核，到期" + due + "，物料bolt，数量3.00", toUsers.getContent());
        MessageInfo sms = outbox.stream().filter(m -> "sms".equals(m.getNotifyType())).findFirst().get();
        // The sms copy carries the title in square brackets ahead of the content.
        assertTrue(sms.getContent().startsWith("[订单A-1]"));
        // the external phone reaches the sms channel too
        assertTrue(outbox.stream().anyMatch(m -> "sms".equals(m.getNotifyType()) && m.getParams() != null
                && Collections.singletonList("13800000000").equals(m.getParams().get("phone"))));
    }

    @Test
    void mergedMessagesGroupedByFieldInTable() {
        long member = user(0L, "member");
        long director = user(0L, "director");
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("number", "o1");
        org.set("enable", true);
        DynamicObjectCollection members = org.getDynamicObjectCollection("members");
        members.addNew().set("user", load("bos_user", member));
        DynamicObject head = members.addNew();
        head.set("user", load("bos_user", director));
        // One plain member and one flagged director; with scope director and relationship
        // notinclude below, the expected receivers hold the director but not the plain member.
        head.set("director", true);
        save(org);
        // All three rows exceed 100; M-1 and M-2 share status A and M-3 has C, so grouping by
        // status gives two merged messages.
        order("M-1", "200", days(1), "A", "x", "1");
        order("M-2", "300", days(1), "A", "y", "1");
        order("M-3", "400", days(1), "C", "z", "1");
        EarlyWarnMetadata element = element();
        // The custom receiver is registered as an enabled plugin on the warn element and named
        // again by class name in the custom_receiver entry below.
        element.getWarnElement().setCustomReceivers(Collections.singletonList(plugin(GroupReceiver.class)));
        EarlyWarnMetaServicHelper.save(element);

        WarnScheduleMetadata meta = schedule(row("amount", "greater", "100"));
        WarnMessageConfig config = meta.getWarnSchedule().getMessageConfig();
        config.setMergeSendMessage(true);
        config.setGroupField("status");
        config.setTitle("超额订单");
        MessageContent content = new MessageContent();
        // The head mixes totalCount with the row field status, which makes it a head with row
        // fields.
        content.setMessageHead("共{totalCount}条，状态{status}");
        content.setTableColumns(Arrays.asList(column("billno", "单号"), column("amount", "金额")));
        content.setMessageEnd("方案{warnSchedule.number}");
        config.setMergeMessageContent(content);
        config.setSendTypes(Collections.singletonList(new WarnMessageSendType(null, "消息中心", "message_center")));
        WarnMessageReceiver orgReceiver = receiver("org", String.valueOf(org.getPkValue()));
        orgReceiver.setRelationshipType("notinclude");
        orgReceiver.setScope("director");
        // This receiver reads each hit row's entry handler, so the seeded handler user joins the
        // receivers.
        WarnMessageReceiver relation = receiver("relation_person", ORDER + ".entryentity.handler");
        relation.setField("entryentity.handler");
        relation.setRelationshipType("person");
        config.setReceiverTypes(Arrays.asList(receivers("org", orgReceiver), receivers("relation_person", relation),
                receivers("custom_receiver", customReceiver(GroupReceiver.class.getName()))));
        EarlyWarnServiceResult result = run(meta);

        assertEquals(EarlyWarnServiceResult.Status.SUCCESS, result.getStatus(), result.getMessage());
        List<MessageInfo> outbox = MessageCenterServiceHelper.getOutbox();
        assertEquals(2, outbox.size());
        // Group A is picked by bill number. In its head, macro values appear in parentheses and
        // totalCount reads 3, the hits over all groups rather than this group's two rows; status A
        // shows as 暂存.
        MessageInfo groupA = outbox.stream().filter(m -> m.getContent().contains("M-1")).findFirst().get();
        assertTrue(groupA.getContent().contains("M-2") && !groupA.getContent().contains("M-3"));
        // a head with row fields is written once per row of the group
        assertTrue(groupA.getContent().startsWith("<p>共(3)条，状态(暂存)</br>共(3)条，状态(暂存)</p><table"),
                groupA.getContent());
        assertTrue(groupA.getContent().contains("<th>单号</th><th>金额</th>"));
        // Bill numbers render as links in the table while amount 200 shows as 200.00.
        assertTrue(groupA.getContent().contains(">M-1</a></td><td>200.00</td>"));
        // The end line resolves warnSchedule.number to this schedule's own number.
        assertTrue(groupA.getContent().endsWith("</table><p>方案(" + meta.getNumber() + ")</p>"));
        // director of the org, the handler of the entry rows, and the group's receivers of the plugin
        assertEquals(new HashSet<>(Arrays.asList(director, handler, creator)), new HashSet<>(groupA.getUserIds()));
        assertEquals("超额订单", groupA.getTitle());
    }

    @Test
    void nDaysComparesAreDayRangesFromToday() {
        // Due dates fall 1, 3 and 10 days ahead, each at 10:30.
        order("D-1", "10", days(1), "A", "a", "1");
        order("D-3", "10", days(3), "A", "a", "1");
        order("D-10", "10", days(10), "A", "a", "1");
        // afterNDays 5 matches only the date at least five days ahead.
        assertEquals("[D-10]", hits(row("duedate", "earlywarn_afterNDays", "5")));
        // nDaysAfter 3 matches dates within the next three days, day 3 included.
        assertEquals("[D-1, D-3]", hits(row("duedate", "earlywarn_nDaysAfter", "3")));
        // atNDaysAfter 3 matches only the date exactly three days ahead.
        assertEquals("[D-3]", hits(row("duedate", "earlywarn_atNDaysAfter", "3")));
        SimpleFilterRow either = row("duedate", "earlywarn_atNDaysAfter", "1");
        // Logic 1 joins this row to the next with or: atNDaysAfter 1 gives D-1, and afterNDays 10
        // gives D-10, so day N itself counts for afterNDays.
        either.setLogic("1");
        assertEquals("[D-1, D-10]", hits(either, row("duedate", "earlywarn_afterNDays", "10")));
    }

    @Test
    void formulaPerEntryRowKeepsOnlyHitEntriesWhenByEntry() {
        // E-1 gets a second entry of qty 8 beside its qty 2 entry, while E-2 has only qty 1, so
        // only E-1 passes the formula.
        DynamicObject order = order("E-1", "10", days(1), "A", "small", "2");
        DynamicObject entry = order.getDynamicObjectCollection("entryentity").addNew();
        entry.set("material", "big");
        entry.set("qty", new BigDecimal("8"));
        save(order);
        order("E-2", "10", days(1), "A", "tiny", "1");

        WarnScheduleMetadata meta = schedule();
        // With byEntry set, the formula is tested per entry row and failing entries are dropped,
        // so E-1's message names only the big entry.
        meta.getWarnSchedule().setByEntry(true);
        FormulaCondition formula = new FormulaCondition();
        formula.setExpression("entryentity.qty > 5");
        meta.getWarnSchedule().getWarnCondition().setFormulaCondition(formula);
        meta.getWarnSchedule().getMessageConfig().setSingleContent("{billno}:{entryentity.material}");
        assertEquals(EarlyWarnServiceResult.Status.SUCCESS, run(meta).getStatus());
        assertEquals(Collections.singletonList("E-1:big"), contents());
    }

    @Test
    void textsPerLanguageAndQuickProcessingLink() {
        DynamicObject order = order("T-1", "10", days(1), "A", "a", "1");
        WarnScheduleMetadata meta = schedule();
        WarnMessageConfig config = meta.getWarnSchedule().getMessageConfig();
        // Titles and contents per language replace the schedule's own texts and are filled with
        // the same macros.
        config.setMulilangConfigs(Arrays.asList(lang("zh_CN", "订单{billno}", "金额{amount}"),
                lang("en_US", "Order {billno}", "Amount {amount}")));
        // Quick processing gives the message a content link to the hit row's form and key.
        config.setQuickProcessing(true);
        assertEquals(EarlyWarnServiceResult.Status.SUCCESS, run(meta).getStatus());
        MessageInfo message = MessageCenterServiceHelper.getOutbox().get(0);
        assertEquals("Order T-1", message.getMessageTitle().get("en_US"));
        assertEquals("金额10.00", message.getMessageContent().get("zh_CN"));
        // The link uses the entity number as formId and the order's key as pkId.
        assertEquals("/index.html?formId=" + ORDER + "&pkId=" + order.getPkValue(), message.getContentUrl());
        // the next schedule without texts per language uses its own title and content again
        assertEquals(EarlyWarnServiceResult.Status.SUCCESS, run(schedule()).getStatus());
        assertEquals(Collections.singletonList("T-1"), contents());
    }

    @Test
    void dataSourcePluginGetsCustomDataAndWriteOutGetsHits() {
        order("P-1", "10", days(1), "A", "a", "1");
        order("P-2", "90", days(1), "A", "a", "1");
        EarlyWarnMetadata element = element();
        element.getWarnElement().setDataSources(Collections.singletonList(plugin(MinAmountSource.class)));
        element.getWarnElement().setWriteOuts(Collections.singletonList(plugin(RecordingWriteOut.class)));
        EarlyWarnMetaServicHelper.save(element);
        WarnScheduleMetadata meta = schedule();
        // The custom data JSON reaches the data source plugin as its params map, so minamount 50
        // admits P-2 but not P-1.
        meta.getWarnSchedule().getWarnCondition().setCustomDataJson("{\"minamount\":50}");
        assertEquals(EarlyWarnServiceResult.Status.SUCCESS, run(meta).getStatus());
        assertEquals(Collections.singletonList("P-2"), contents());
        // The write-out plugin sees the same hit rows as the messages.
        assertEquals(Collections.singletonList("P-2"), RecordingWriteOut.written);
    }

    @Test
    void noHitSendsNothingAndMissingReceiversFail() {
        order("N-1", "10", days(1), "A", "a", "1");
        // A run with no hit still succeeds and sends nothing.
        assertEquals(EarlyWarnServiceResult.Status.SUCCESS, run(schedule(row("amount", "greater", "100"))).getStatus());
        assertTrue(MessageCenterServiceHelper.getOutbox().isEmpty());

        WarnScheduleMetadata meta = schedule();
        // Emptying the receivers fails the run with a message about receivers.
        meta.getWarnSchedule().getMessageConfig().setReceiverTypes(new ArrayList<>());
        EarlyWarnServiceResult failed = run(meta);
        assertEquals(EarlyWarnServiceResult.Status.FAILURE, failed.getStatus());
        assertTrue(failed.getMessage().contains("接收人"), failed.getMessage());

        // With the integrity check disabled, the same schedule without receivers succeeds.
        meta.getWarnSchedule().setDisableIntegrity(true);
        WarnScheduleMetaServiceHelper.save(meta);
        assertEquals(EarlyWarnServiceResult.Status.SUCCESS, run(meta).getStatus());
    }

    // ---------------------------------------------------------------- run log

    @Test
    void runLogGetsOrderedEntriesAndEndStatus() {
        order("L-1", "10", days(1), "A", "a", "1");
        WarnScheduleMetadata meta = schedule();
        WarnScheduleMetaServiceHelper.save(meta);
        // The caller creates the log and writes a first entry before executing, so that entry must
        // sort first.
        EngineLog log = EngineLog.getInstance(meta.getId(), WarnScheduleOperationType.Manual);
        log.logNow("client", "before");
        // Passing this log's id makes execute append its entries to the caller's log instead of
        // creating one.
        EarlyWarnServiceResult result = (EarlyWarnServiceResult) DispatchServiceHelper.invokeBOSService("ewtest",
                "EarlyWarnService", "execute", meta.getId(), WarnScheduleOperationType.Manual.toString(),
                log.getEarlyWarnLogId());
        // The caller ends the log itself, mapping the result status to the stored run status.
        log.end(EarlyWarnServiceResult.Status.SUCCESS == result.getStatus() ? WarnScheduleStatus.Success : WarnScheduleStatus.Failure);

        DynamicObject stored = EarlyWarnLogHelper.findById(log.getEarlyWarnLogId(), null);
        assertEquals(WarnScheduleStatus.Success.getStatus(), stored.getString("status"));
        List<DynamicObject> entries = new ArrayList<>(stored.getDynamicObjectCollection("entryentity"));
        // Entries are sorted by seq, so their order in the collection does not matter.
        entries.sort((a, b) -> Integer.compare(a.getInt("seq"), b.getInt("seq")));
        assertEquals("before", entries.get(0).getString("result"));
        // Beyond the caller's entry, the engine adds at least six entries of its own.
        assertTrue(entries.size() > 6);
        // One data action entry records its arguments as JSON, here the list ["1"].
        assertTrue(entries.stream().anyMatch(e -> e.getString("action").contains("GetDataAction_0")
                && e.getString("result").contains("\"args\":[\"1\"]")));

        // a scheduled run without a log of the caller gets its own, ended with the outcome
        meta.getWarnSchedule().getMessageConfig().setReceiverTypes(new ArrayList<>());
        WarnScheduleMetaServiceHelper.save(meta);
        // A log id of 0 means the caller has no log, so execute creates one and ends it with the
        // outcome.
        EarlyWarnServiceResult failed = (EarlyWarnServiceResult) DispatchServiceHelper.invokeBOSService("ewtest",
                "EarlyWarnService", "execute", meta.getId(), WarnScheduleOperationType.Manual.toString(), 0L);
        assertEquals(EarlyWarnServiceResult.Status.FAILURE, failed.getStatus());
        // Exactly one log is in Failure status, since the first run's log ended as Success.
        DynamicObject[] logs = BusinessDataServiceHelper.load("warn_earlywarn_log", "id, status",
                new QFilter[]{new QFilter("status", "=", WarnScheduleStatus.Failure.getStatus())});
        assertEquals(1, logs.length);
    }

    // ---------------------------------------------------------------- plugins of the tests

    /** receives each group's rows' creators */
    public static class GroupReceiver implements IEarlyWarnCustomReceiver {
        @Override
        public Set<Long> getGroupMessageReceivers(CustomReceiversArgs args) {
            // Collects the creator key of each row in the current group, casting it to Long;
            // duplicates collapse in the set.
            return args.getCurrentData().stream().map(r -> (Long) ((DynamicObject) r.get("creator")).getPkValue())
                    .collect(Collectors.toSet());
        }

        @Override
        public List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] data) {
            // Returns no ids, so in the merged test the creator is added only through the
            // per-group method.
            return new ArrayList<>();
        }
    }

    /** the orders of at least the custom condition's minimum amount */
    public static class MinAmountSource implements IEarlyWarnDataSource {
        @Override
        public DynamicObjectCollection getData(EarlyWarnContext context, Map<String, Object> params) {
            // Loads every order whose amount is at least params' minamount. String.valueOf before
            // BigDecimal accepts whatever number type the JSON gave, but a missing key gives
            // "null" and BigDecimal throws NumberFormatException.
            DynamicObjectCollection rows = new DynamicObjectCollection();
            rows.addAll(Arrays.asList(BusinessDataServiceHelper.load(ORDER, "id, billno, amount",
                    new QFilter[]{new QFilter("amount", ">=", new BigDecimal(String.valueOf(params.get("minamount"))))})));
            return rows;
        }
    }

    public static class RecordingWriteOut implements IEarlyWarnWriteOut {
        /**
         * Static so the test can read it after the engine has created and called the plugin. Each
         * writeOut replaces the list rather than appending to it, and the value survives from one
         * test to the next.
         */
        static List<String> written = new ArrayList<>();

        @Override
        public void writeOut(EarlyWarnContext context) {
            written = context.getWarnDataList().stream().map(r -> r.getString("billno")).collect(Collectors.toList());
        }
    }

    // ---------------------------------------------------------------- seeding

    static long user(long id, String number) {
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        // An id of 0 leaves the key unset, so the save assigns one; the key is returned cast to
        // Long.
        if (id != 0L) {
            user.set("id", id);
        }
        user.set("number", number);
        user.set("name", number);
        user.set("enable", true);
        save(user);
        return (Long) user.getPkValue();
    }

    static DynamicObject load(String entity, Object pk) {
        // Reloads by key, so the reference stored in a field is the saved user.
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    static void save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    /**
     * Returns a day offset from today at 10:30:00.000; a fixed time keeps the formatted due time
     * predictable. For example, days(2) is two days after today at 10:30:00.
     */
    static Date days(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The offset is added after the time fields are set, so it moves only the day.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * Saves an order with one entry whose handler is the seeded handler; it is an instance method
     * because it reads the creator and handler fields.
     */
    DynamicObject order(String billno, String amount, Date due, String status, String material, String qty) {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject(ORDER);
        order.set("billno", billno);
        order.set("amount", new BigDecimal(amount));
        order.set("duedate", due);
        order.set("status", status);
        order.set("creator", load("bos_user", creator));
        DynamicObject entry = order.getDynamicObjectCollection("entryentity").addNew();
        entry.set("material", material);
        entry.set("qty", new BigDecimal(qty));
        entry.set("handler", load("bos_user", handler));
        save(order);
        return order;
    }

    static SimpleFilterRow row(String field, String compareType, String value) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(field);
        row.setCompareType(compareType);
        // Each row compares against a single value.
        row.setValue(Collections.singletonList(new FilterValue(value)));
        return row;
    }

    static EarlyWarnMetadata element() {
        EarlyWarnMetadata meta = new EarlyWarnMetadata();
        // Id and number are both ewtest_element, the id that schedule checks for and points to;
        // the element is returned unsaved.
        meta.setId("ewtest_element");
        meta.setNumber("ewtest_element");
        meta.setName(new LocaleString("测试预警对象"));
        meta.getWarnElement().setDataSourceId(ORDER);
        return meta;
    }

    static EWPlugin plugin(Class<?> pluginClass) {
        EWPlugin plugin = new EWPlugin();
        plugin.setClassName(pluginClass.getName());
        // Plugins are created enabled.
        plugin.setEnabled(true);
        return plugin;
    }

    /** a schedule on the test element, single messages "{billno}" to the creator through the message center */
    WarnScheduleMetadata schedule(SimpleFilterRow... rows) {
        // The element is saved only if it is missing, so an element a test saved with its own
        // plugins is kept.
        if (!EarlyWarnMetaServicHelper.idExists("ewtest_element")) {
            EarlyWarnMetaServicHelper.save(element());
        }
        WarnScheduleMetadata meta = WarnScheduleTemplate.createBlankMeta();
        // The number is built from the blank meta's generated id, so each schedule has its own
        // number.
        meta.setNumber("ws_" + meta.getId());
        meta.setName(new LocaleString("测试方案"));
        WarnSchedule schedule = meta.getWarnSchedule();
        schedule.setEarlyWarnId("ewtest_element");
        FilterCondition condition = new FilterCondition();
        // Copies the varargs into a mutable list; with no rows the condition has no filter rows.
        condition.setFilterRow(new ArrayList<>(Arrays.asList(rows)));
        schedule.getWarnCondition().setFilterCondition(condition);
        WarnMessageConfig config = schedule.getMessageConfig();
        config.setTitle("{billno}");
        config.setSingleContent("{billno}");
        config.setSendTypes(Collections.singletonList(new WarnMessageSendType(null, "消息中心", "message_center")));
        config.setReceiverTypes(Collections.singletonList(receivers("user", receiver("user", String.valueOf(creator)))));
        return meta;
    }

    static EarlyWarnServiceResult run(WarnScheduleMetadata meta) {
        // Saves first because execute is given only the schedule id, then clears the outbox so it
        // holds only this run's messages.
        WarnScheduleMetaServiceHelper.save(meta);
        MessageCenterServiceHelper.clearOutbox();
        // A log id of 0 means no caller log.
        return (EarlyWarnServiceResult) DispatchServiceHelper.invokeBOSService("ewtest", "EarlyWarnService", "execute",
                meta.getId(), WarnScheduleOperationType.Manual.toString(), 0L);
    }

    /** billnos of the single messages a schedule with these filter rows sends */
    String hits(SimpleFilterRow... rows) {
        assertEquals(EarlyWarnServiceResult.Status.SUCCESS, run(schedule(rows)).getStatus());
        // Sorting makes the result independent of the order in which messages were sent.
        return contents().stream().sorted().collect(Collectors.toList()).toString();
    }

    static List<String> contents() {
        // Returns each outbox message's content in outbox order.
        return MessageCenterServiceHelper.getOutbox().stream().map(MessageInfo::getContent).collect(Collectors.toList());
    }

    static WarnMessageReceiverType receivers(String type, WarnMessageReceiver... receivers) {
        WarnMessageReceiverType receiverType = new WarnMessageReceiverType();
        receiverType.setType(type);
        // Wraps the receivers in a mutable list.
        receiverType.setReceivers(new ArrayList<>(Arrays.asList(receivers)));
        return receiverType;
    }

    static WarnMessageReceiver receiver(String type, String id) {
        WarnMessageReceiver receiver = new WarnMessageReceiver();
        receiver.setReceiverType(type);
        receiver.setId(id);
        return receiver;
    }

    static WarnMessageReceiver external(String relation, String value) {
        WarnMessageReceiver receiver = receiver("external_person", value);
        // The relation names the channel (phone or email) and the id carries the address itself.
        receiver.setRelation(relation);
        return receiver;
    }

    static WarnMessageReceiver customReceiver(String className) {
        WarnMessageReceiver receiver = receiver("custom_receiver", "custom_receiver");
        // The plugin's class name goes in the name; the id is a fixed marker.
        receiver.setName(className);
        return receiver;
    }

    static MulilangConfig lang(String langType, String title, String content) {
        MulilangConfig config = new MulilangConfig();
        config.setLangType(langType);
        config.setTitle(title);
        // Each language entry holds a title and the single-message content.
        config.setSingleContent(content);
        return config;
    }

    static MessageTableColumn column(String field, String title) {
        MessageTableColumn column = new MessageTableColumn();
        // A generated string id gives each table column its own id.
        column.setId(DBServiceHelper.genStringId());
        column.setField(field);
        column.setTitle(title);
        return column;
    }
}
