/*
 * Runs the early-warning flow once, from `main`, against a populated platform. First it saves
 * users, an org with two members, a role, a cloud and an app, two message channels, an entity
 * record and four purchase orders. Then it saves an early-warn object on that entity and builds
 * two schedules on it with the factory helpers at the bottom, each of which creates one platform
 * object or metadata piece and fills it from its arguments. Order matters: the orders and the
 * object are saved before any schedule runs. Each schedule is saved right before it is executed,
 * and the outbox is cleared between runs so each printout holds only that run's messages. The two
 * list pages are opened through the current session by form id, and their rows are printed.
 */
package kd.bos.earlywarn.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.warnschedule.MessageContent;
import kd.bos.entity.earlywarn.warnschedule.MessageTableColumn;
import kd.bos.entity.earlywarn.warnschedule.WarnMessageConfig;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiver;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageSendType;
import kd.bos.service.earlywarn.EarlyWarnServiceResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * The start: does the host platform's part. It seeds the stand-in with host data, stores an early-warn object,
 * opens the objects list page by form id and prints what it shows, stores two schedules through the public
 * helpers, runs them through "EarlyWarnService", prints what the message center received and what the
 * schedules list page shows.
 */
public class EarlyWarnExample {

    public static void main(String[] args) {
        // host data: people, an org with a director, a role, an app, the message channels
        DynamicObject admin = user(1L, "admin", null);
        DynamicObject buyer = user(0L, "buyer", "13800000001");
        DynamicObject clerk = user(0L, "clerk", "13800000002");
        DynamicObject director = user(0L, "director", null);
        DynamicObject org = newObject("bos_org", "number", "p01", "name", "采购部", "enable", true);
        org.getDynamicObjectCollection("members").addNew().set("user", buyer);
        DynamicObject head = org.getDynamicObjectCollection("members").addNew();
        head.set("user", director);
        head.set("director", true);
        save(org);
        DynamicObject role = newObject("perm_role", "id", "r_buyer", "number", "r_buyer", "name", "采购员");
        role.getDynamicObjectCollection("users").addNew().set("user", admin);
        save(role);
        // `save` returns its argument, so the saved cloud can be set directly as the app's
        // bizcloud reference.
        DynamicObject cloud = save(newObject("bos_devportal_bizcloud", "id", "c_scm", "number", "scm", "name", "供应链云"));
        save(newObject("bos_devportal_bizapp", "id", "a_demo", "number", "demo", "name", "采购管理", "bizcloud", cloud));
        save(newObject("msg_channel", "number", "email", "name", "邮件", "enable", true));
        save(newObject("msg_channel", "number", "sms", "name", "短信", "enable", true));
        save(newObject("bos_entityobject", "id", "demo_purorder", "number", "demo_purorder",
                "name", new LocaleString("采购订单")));

        // the business entity the schedules watch
        order("PO-001", "1800", 3, "C", org, buyer, "钢板", "20", clerk);
        order("PO-002", "650", 2, "C", org, buyer, "螺栓", "500", clerk);
        order("PO-003", "2400", 30, "A", org, admin, "电机", "2", clerk);
        order("PO-004", "5200", 5, "A", org, admin, "轴承", "40", buyer);

        // an early-warn object on it, and two schedules
        EarlyWarnMetadata element = new EarlyWarnMetadata();
        element.setNumber("demo_po_due");
        element.setName(new LocaleString("采购订单到期预警"));
        element.setBizappId("a_demo");
        element.getWarnElement().setDataSourceId("demo_purorder");
        EarlyWarnMetaServicHelper.save(element);
        // Called after the save so the new object can appear under the "a_demo" app in the list's
        // tree.
        showObjectsList();

        // Both filter rows go into one condition: amount greater than 1000, plus the n-days-after
        // compare with 7.
        WarnScheduleMetadata single = schedule(element.getId(), "ws_po_due", "大额订单七天内到期",
                row("amount", "greater", "1000"), row("duedate", "earlywarn_nDaysAfter", "7"));
        WarnMessageConfig config = single.getWarnSchedule().getMessageConfig();
        // Brace placeholders name fields of the entity. They can reach through a reference
        // (org.name) or into the entry rows (entryentity.material).
        config.setTitle("订单{billno}即将到期");
        config.setSingleContent("{org.name}的订单{billno}金额{amount}，交货日期{duedate}，物料{entryentity.material}");
        config.setSendTypes(Arrays.asList(new WarnMessageSendType(null, "消息中心", "message_center"),
                new WarnMessageSendType(null, "短信", "sms")));
        // Four receiver types, each wrapping one receiver: a user by pk, a role by id, the order's
        // creator field, and an external receiver on the email channel.
        config.setReceiverTypes(Arrays.asList(receivers("user", receiver("user", String.valueOf(admin.getPkValue()))),
                receivers("role", receiver("role", "r_buyer")),
                receivers("relation_person", relation("creator")),
                receivers("external_person", external("email", "purchase@example.com"))));

        // No filter rows are passed, so the varargs array is empty and the condition gets an empty
        // row list.
        WarnScheduleMetadata merged = schedule(element.getId(), "ws_po_status", "订单按状态汇总");
        config = merged.getWarnSchedule().getMessageConfig();
        config.setTitle("采购订单汇总");
        // Merged sending with "status" as the group field. The orders carry status C or A.
        config.setMergeSendMessage(true);
        config.setGroupField("status");
        MessageContent content = new MessageContent();
        // `{totalCount}` in the head and `{warnSchedule.name}` in the end are placeholders within
        // the merged layout; the table columns list the order fields.
        content.setMessageHead("共{totalCount}张订单");
        content.setTableColumns(Arrays.asList(column("billno", "单据编号"), column("amount", "金额"),
                column("duedate", "交货日期")));
        content.setMessageEnd("来自方案{warnSchedule.name}");
        config.setMergeMessageContent(content);
        config.setSendTypes(Collections.singletonList(new WarnMessageSendType(null, "消息中心", "message_center")));
        // The org receiver is keyed by the org's pk and narrowed by relationship type "notinclude"
        // and scope "director".
        WarnMessageReceiver directors = receiver("org", String.valueOf(org.getPkValue()));
        directors.setRelationshipType("notinclude");
        directors.setScope("director");
        config.setReceiverTypes(Collections.singletonList(receivers("org", directors)));

        // Single first, then merged. Each is saved immediately before it is executed, so the
        // service reads the stored metadata.
        for (WarnScheduleMetadata meta : Arrays.asList(single, merged)) {
            WarnScheduleMetaServiceHelper.save(meta);
            // Without this clear, the second run's printout would also list the first run's
            // messages.
            MessageCenterServiceHelper.clearOutbox();
            // Calls service "EarlyWarnService", method "execute", through app "demo", with the
            // schedule id, the Manual operation type as its string, and 0L. The result is cast to
            // `EarlyWarnServiceResult`.
            EarlyWarnServiceResult result = (EarlyWarnServiceResult) DispatchServiceHelper.invokeBOSService("demo",
                    "EarlyWarnService", "execute", meta.getId(), WarnScheduleOperationType.Manual.toString(), 0L);
            // The status is always printed; the message is appended only when it is non-null.
            System.out.println("== " + meta.getName().getLocaleValue() + ": " + result.getStatus()
                    + (result.getMessage() == null ? "" : " " + result.getMessage()));
            for (MessageInfo message : MessageCenterServiceHelper.getOutbox()) {
                // Each outbox message prints its notify type and user ids, plus params only when
                // they are present.
                System.out.println("[" + message.getNotifyType() + "] to " + message.getUserIds()
                        + (message.getParams() == null ? "" : " " + message.getParams()));
                System.out.println("  " + message.getTitle());
                System.out.println("  " + message.getContent());
            }
        }
        // Shown last, so both saved schedules and their enable flags appear.
        showSchedulesList();
    }

    /** opens the schedules list page by form id and prints the rows it shows */
    private static void showSchedulesList() {
        // `showForm` returns the opened view, which for this form id is used as a `ListView`.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_warnschedule");
        ListView list = (ListView) SessionManager.getCurrent().showForm(parameter);
        System.out.println("== 监控方案");
        for (DynamicObject row : list.getRows()) {
            System.out.println("  " + row.getString("number") + " " + row.getString("name")
                    + (row.getBoolean("enable") ? " 启用" : " 禁用"));
        }
    }

    /** opens the objects list page by form id, picks the app in its tree and prints the rows it shows */
    private static void showObjectsList() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("warn_earlywarn");
        ListView list = (ListView) SessionManager.getCurrent().showForm(parameter);
        // Walks the cloud level, then the app level. Each app is clicked before `getRows` is read,
        // so the printed rows belong to that app.
        for (TreeNode cloud : list.getTreeModel().getRoot().getChildren()) {
            for (TreeNode app : cloud.getChildren()) {
                list.treeNodeClick(app.getId());
                System.out.println("== 业务预警对象 " + cloud.getText() + " > " + app.getText());
                for (DynamicObject row : list.getRows()) {
                    System.out.println("  " + row.getString("number") + " " + row.getString("name"));
                }
            }
        }
    }

    /**
     * Values come as alternating name/value pairs; e.g. ("number", "email") sets number to email.
     * An odd count makes `values[i + 1]` throw `ArrayIndexOutOfBoundsException`.
     */
    private static DynamicObject newObject(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return obj;
    }

    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /**
     * Id 0 means leave the id unset. Name is set to the number, and phone may be null.
     */
    private static DynamicObject user(long id, String number, String phone) {
        DynamicObject user = newObject("bos_user", "number", number, "name", number, "phone", phone, "enable", true);
        if (id != 0L) {
            user.set("id", id);
        }
        return save(user);
    }

    /**
     * Amount and qty arrive as decimal strings for `BigDecimal`. The due date is now plus
     * `dueInDays`, with `Calendar` rolling over month ends. The order gets exactly one entry row.
     */
    private static void order(String billno, String amount, int dueInDays, String status, DynamicObject org,
                              DynamicObject creator, String material, String qty, DynamicObject handler) {
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, dueInDays);
        DynamicObject order = newObject("demo_purorder", "billno", billno, "amount", new BigDecimal(amount),
                "duedate", due.getTime(), "status", status, "org", org, "creator", creator);
        DynamicObject entry = order.getDynamicObjectCollection("entryentity").addNew();
        entry.set("material", material);
        entry.set("qty", new BigDecimal(qty));
        entry.set("handler", handler);
        save(order);
    }

    /**
     * Starts from the template's blank metadata. The rows are copied into a new `ArrayList`, so
     * the condition holds a modifiable list even when no rows are given.
     */
    private static WarnScheduleMetadata schedule(String earlyWarnId, String number, String name, SimpleFilterRow... rows) {
        WarnScheduleMetadata meta = WarnScheduleTemplate.createBlankMeta();
        meta.setNumber(number);
        meta.setName(new LocaleString(name));
        WarnSchedule schedule = meta.getWarnSchedule();
        schedule.setEarlyWarnId(earlyWarnId);
        schedule.setBizAppId("a_demo");
        FilterCondition condition = new FilterCondition();
        condition.setFilterRow(new ArrayList<>(Arrays.asList(rows)));
        schedule.getWarnCondition().setFilterCondition(condition);
        return meta;
    }

    /**
     * Each row compares one field with a single value.
     */
    private static SimpleFilterRow row(String field, String compareType, String value) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName(field);
        row.setCompareType(compareType);
        row.setValue(Collections.singletonList(new FilterValue(value)));
        return row;
    }

    /**
     * The receivers are copied into a modifiable list under one type key.
     */
    private static WarnMessageReceiverType receivers(String type, WarnMessageReceiver... receivers) {
        WarnMessageReceiverType receiverType = new WarnMessageReceiverType();
        receiverType.setType(type);
        receiverType.setReceivers(new ArrayList<>(Arrays.asList(receivers)));
        return receiverType;
    }

    private static WarnMessageReceiver receiver(String type, String id) {
        WarnMessageReceiver receiver = new WarnMessageReceiver();
        receiver.setReceiverType(type);
        receiver.setId(id);
        return receiver;
    }

    /**
     * The id combines entity and field, e.g. "demo_purorder.creator", and the field is also set on
     * its own.
     */
    private static WarnMessageReceiver relation(String field) {
        WarnMessageReceiver receiver = receiver("relation_person", "demo_purorder." + field);
        receiver.setField(field);
        receiver.setRelationshipType("person");
        return receiver;
    }

    /**
     * The external value becomes the receiver id; the channel ("email" here) goes in relation.
     */
    private static WarnMessageReceiver external(String relation, String value) {
        WarnMessageReceiver receiver = receiver("external_person", value);
        receiver.setRelation(relation);
        return receiver;
    }

    private static MessageTableColumn column(String field, String title) {
        MessageTableColumn column = new MessageTableColumn();
        column.setField(field);
        column.setTitle(title);
        return column;
    }
}
