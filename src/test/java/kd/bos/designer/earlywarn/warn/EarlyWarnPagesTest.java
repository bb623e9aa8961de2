/*
 * Drives the early-warn object list, its add, copy, import and export dialogs, and the object
 * designer through the session host, and checks notes, stored metadata and extension chains.
 * Before each test, seed() wipes the memory store, stores hostData() and grants ALL_RIGHTS on
 * warn_earlywarn; noRightNoAction re-seeds without any grant. Tests create objects with
 * addObject(), extend them with extendAndSave(), and reach the newest form or note through
 * lastShown() and lastNote(). The export test reads the zip back from the temp file cache, then
 * rewrites it with lastEntryOnly() and lastOnMissingSource() to trigger each import error.
 */
package kd.bos.designer.earlywarn.warn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.TreeView;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.stub.store.MemoryStore;

/**
 * The early-warn object pages, driven as a user drives them through the stand-in host.
 */
public class EarlyWarnPagesTest {

    private static final String ORDER = "ewtest_order";

    /**
     * The coded items are passed through as they stand, together with the named rights the list
     * and designer check.
     */
    private static final String[] ALL_RIGHTS = { "new", "4715a0df000000ac", "4715e1f1000000ac", "save", "import",
            "export", "copy" };

    @BeforeEach
    void seed() {
        MemoryStore.clear();
        hostData();
        grant(ALL_RIGHTS);
    }

    /**
     * Seeds three apps under one cloud. a_po_ext names a_po as parentid, and expanding the cloud
     * is expected to give three nodes. User 1 is the owner that grant() loads.
     */
    private static void hostData() {
        DynamicObject cloud = save("bos_devportal_bizcloud", "id", "c_scm", "number", "scm", "name", "供应链云");
        save("bos_devportal_bizapp", "id", "a_po", "number", "po", "name", "采购", "bizcloud", cloud);
        save("bos_devportal_bizapp", "id", "a_po_ext", "number", "po_ext", "name", "采购扩展", "bizcloud", cloud,
                "parentid", "a_po");
        save("bos_devportal_bizapp", "id", "a_sale", "number", "sale", "name", "销售", "bizcloud", cloud);
        save("bos_entityobject", "id", ORDER, "number", ORDER);
        save("bos_user", "id", 1L, "number", "admin");
    }

    /**
     * Saves one permission row per item for user 1 on entity warn_earlywarn. Repeating an item
     * adds another row.
     */
    static void grant(String... items) {
        for (String item : items) {
            save("perm_userperm", "user", BusinessDataServiceHelper.loadSingle(1L, "bos_user"), "app", "cts",
                    "entity", "warn_earlywarn", "permitem", item);
        }
    }

    /**
     * Values are alternating field/value pairs. An odd count makes values[i + 1] throw. The object
     * is returned after the save so its key can be read.
     */
    static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    static ListView openList() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("warn_earlywarn");
        return (ListView) SessionManager.getCurrent().showForm(parameter);
    }

    private static FormView lastShown(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1);
    }

    private static String lastNote(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1);
    }

    /** 在应用下用新增对话框建对象 */
    private static FormView addObject(ListView list, String app, String number) {
        list.treeNodeClick(app);
        list.itemClick("btn_add");
        FormView dialog = lastShown(list);
        dialog.getModel().setValue("number", number);
        dialog.getModel().setValue("name", new LocaleString(number + "名称"));
        dialog.getModel().setValue("data_source", ORDER);
        // The dialog is returned whether or not OK succeeded. A refused add leaves it open with a
        // tip for the caller to read.
        dialog.click("btn_ok");
        return dialog;
    }

    private static List<String> numbers(ListView list) {
        List<String> numbers = new ArrayList<>();
        // Row numbers in display order; callers compare the list's toString, e.g. "[ew_po]".
        list.getRows().forEach(row -> numbers.add(row.getString("number")));
        return numbers;
    }

    private static FormView openDesigner(ListView list, String number) {
        // Loads by number first. A missing number yields null and getId() throws.
        list.hyperLinkClick(EarlyWarnMetaServicHelper.loadMetaByNumber(number, false).getId());
        return lastShown(list);
    }

    /** 设计器扩展当前节点并保存 */
    private static FormView extendAndSave(ListView list, String number) {
        FormView designer = openDesigner(list, number);
        // Extending adds a child node numbered with "_extend" after the current number; save
        // stores it as a new object.
        designer.itemClick("btn_extend");
        designer.itemClick("btn_save");
        return designer;
    }

    @Test
    void browseByAppAndAddNew() {
        ListView list = openList();
        TreeNode root = list.getTreeModel().getRoot();
        assertEquals("c_scm", root.getChildren().get(0).getId());
        assertEquals(3, list.expandNode("c_scm").size());

        // An empty number keeps the dialog open with a tip. Setting the number and pressing OK
        // again closes it and stores the object under a_po.
        FormView dialog = addObject(list, "a_po", "");
        assertTrue(lastNote(dialog).startsWith("tip: "));
        dialog.getModel().setValue("number", "ew_po");
        dialog.click("btn_ok");
        assertTrue(dialog.isClosed());
        assertEquals("a_po", EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po", false).getBizappId());
        assertEquals(1, list.getRows().size());
        // Adding a duplicate number is refused with a tip.
        assertTrue(lastNote(addObject(list, "a_po", "ew_po")).startsWith("tip: "));
        addObject(list, "a_po_ext", "ew_po_ext");
        addObject(list, "a_sale", "ew_sale");

        list.treeNodeClick("a_po");
        // a_po lists two rows and the cloud node lists all three, with ew_sale first.
        assertEquals(2, list.getRows().size());
        list.treeNodeClick("c_scm");
        assertEquals("ew_sale", numbers(list).get(0));
        assertEquals(3, list.getRows().size());
        extendAndSave(list, "ew_sale");
        // After ew_sale is extended, the a_sale node lists only the extension, ew_sale_extend.
        list.treeNodeClick("a_sale");
        assertEquals("[ew_sale_extend]", numbers(list).toString());
    }

    @Test
    void noRightNoAction() {
        // Re-seeds without grants, so both add and import are refused. No form opens, and the last
        // note is the import refusal.
        MemoryStore.clear();
        hostData();
        ListView list = openList();
        list.itemClick("btn_add");
        list.itemClick("btn_import");
        assertTrue(list.getShownForms().isEmpty());
        assertEquals("error: 您没有“业务预警对象”的“导入”功能操作权限。", lastNote(list));
    }

    @Test
    void copyStoresTheChainAgain() {
        ListView list = openList();
        addObject(list, "a_po", "ew_po");
        list.itemClick("btn_copy");
        // Copy needs exactly one selected row. No selection and two selections each only add a
        // tip.
        assertTrue(lastNote(list).startsWith("tip: 请选择"));
        extendAndSave(list, "ew_po");
        addObject(list, "a_po", "ew_other");
        list.selectRows(list.getRows().get(0).getPkValue(), list.getRows().get(1).getPkValue());
        list.itemClick("btn_copy");
        assertTrue(lastNote(list).startsWith("tip: 业务预警对象不能批量复制"));

        list.selectRows(EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po_extend", false).getId());
        list.itemClick("btn_copy");
        FormView dialog = lastShown(list);
        // Copying the extension prefills its number with "_copy" and takes its name from the ew_po
        // root with "_复制" appended.
        assertEquals("ew_po_extend_copy", dialog.getModel().getValue("number"));
        assertEquals("ew_po名称_复制", dialog.getModel().getValue("name").toString());
        dialog.getModel().setValue("number", "ew_po2");
        dialog.click("btn_ok");

        EarlyWarnMetadata copy = EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po2", false);
        // The copy is stored as a new two-node chain under its own master id, shared with no ew_po
        // node. It keeps the order data source and opens in the designer.
        List<EarlyWarnMetadata> chain = EarlyWarnMetaServicHelper.loadMetasByMasterId(copy.getMasterId());
        assertEquals(2, chain.size());
        assertFalse(chain.stream().anyMatch(m -> m.getMasterId().equals(
                EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po", false).getMasterId())));
        assertEquals(ORDER, copy.getWarnElement().getDataSourceId());
        assertEquals("warn_earlywarn_designer", lastShown(list).getFormShowParameter().getFormId());
        assertEquals("ew_po2", lastShown(list).getModel().getValue("number"));
    }

    @Test
    void exportedChainImportsBackIntoAnEmptyStore() throws IOException {
        ListView list = openList();
        addObject(list, "a_po", "ew_po");
        FormView designer = extendAndSave(list, "ew_po");
        // A message handler is set as JSON on the extension and saved. After import, it is read
        // back from the ew_po root.
        designer.getModel().setValue("plugin_message_handler", "[{\"className\":\"x.Handler\",\"enabled\":true}]");
        designer.itemClick("btn_save");
        list.selectRows(list.getRows().get(0).getPkValue());
        list.itemClick("btn_export");
        FormView export = lastShown(list);
        export.click("btn_ok");
        // The export dialog's first download is a key into the temp file cache, which yields the
        // zip bytes.
        byte[] zip = read(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(export.getDownloads().get(0)));

        MemoryStore.clear();
        hostData();
        grant(ALL_RIGHTS);
        // Fresh store without the order entity: importing the full package fails on ew_po's data
        // source.
        DeleteServiceHelper.delete("bos_entityobject", new QFilter("id", "=", ORDER).toArray());
        list = openList();
        assertEquals("error: 编码为ew_po的预警对象数据源不存在。", importZip(list, zip).getNotifications().get(0));
        save("bos_entityobject", "id", ORDER, "number", ORDER);
        // Once the entity is back, a package holding only the last entry fails because its parent
        // is not stored.
        assertEquals("error: 未能找到业务预警对象：ew_po_extend的父节点，请先导入父节点。",
                importZip(list, lastEntryOnly(zip)).getNotifications().get(0));
        // Bytes that are not a zip produce an error note.
        assertTrue(importZip(list, "no zip".getBytes()).getNotifications().get(0).startsWith("error: "));
        assertEquals("error: 编码为ew_po_extend的预警对象数据源不存在。",
                importZip(list, lastOnMissingSource(zip)).getNotifications().get(0));
        // The package whose last object has a bad data source fails, and even the valid ew_po in
        // it is not stored.
        assertNull(EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po", false));
        FormView dialog = importZip(list, zip);
        assertTrue(dialog.isClosed());
        assertEquals("success: 导入成功。", lastNote(list));
        EarlyWarnMetadata ext = EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po_extend", false);
        // The full import links the extension to the imported root by parent id. The list then
        // shows only ew_po_extend.
        assertEquals(EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po", false).getId(), ext.getParentId());
        assertEquals("x.Handler", EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po", false).getWarnElement()
                .getMessageHandlers().get(0).getClassName());
        assertEquals("[ew_po_extend]", numbers(list).toString());

        list.itemClick("btn_import");
        // Confirming import with nothing uploaded only adds a tip to the dialog.
        lastShown(list).click("btn_ok");
        assertTrue(lastNote(lastShown(list)).startsWith("tip: 请先上传"));
    }

    private static FormView importZip(ListView list, byte[] zip) {
        list.itemClick("btn_import");
        FormView dialog = lastShown(list);
        // Uploads the bytes as ew.zip into the dialog's attachment panel before confirming.
        dialog.<AttachmentPanel>getControl("attachmentpanelap").upload("ew.zip", zip);
        dialog.click("btn_ok");
        return dialog;
    }

    private static byte[] lastEntryOnly(byte[] zip) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
             ZipOutputStream zipOut = new ZipOutputStream(out)) {
            ZipEntry entry = in.getNextEntry();
            byte[] content = null;
            String name = null;
            // Every entry is read, keeping only the last name and content. An archive with no
            // entries leaves name null, and new ZipEntry(null) throws.
            for (; entry != null; entry = in.getNextEntry()) {
                name = entry.getName();
                content = read(in);
            }
            zipOut.putNextEntry(new ZipEntry(name));
            zipOut.write(content);
        }
        // The bytes are taken after the try block closes zipOut, which finishes the archive.
        return out.toByteArray();
    }

    /** the package with its last object on a data source that does not exist */
    private static byte[] lastOnMissingSource(byte[] zip) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // LinkedHashMap keeps the archive's entry order, so "last" means the last entry read.
            // Entries are decoded as UTF-8 text.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(read(in), StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zipOut = new ZipOutputStream(out)) {
            int i = 0;
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                // ++i < size holds for every entry but the last. With two entries, i = 1 keeps the
                // first and i = 2 rewrites the second, replacing each occurrence of ORDER.
                String content = ++i < entries.size() ? entry.getValue() : entry.getValue().replace(ORDER, "ewtest_gone");
                zipOut.putNextEntry(new ZipEntry(entry.getKey()));
                zipOut.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 or 0. On a ZipInputStream this covers
        // only the current entry, and the stream is left open.
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    void deleteUnlessUsedBySchedule() {
        ListView list = openList();
        addObject(list, "a_po", "ew_po");
        extendAndSave(list, "ew_po");
        String extId = EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po_extend", false).getId();
        WarnScheduleMetadata schedule = WarnScheduleTemplate.createBlankMeta();
        schedule.setNumber("ws1");
        // A schedule that points at the extension keeps it from being deleted. Deleting the
        // schedule first lets the delete go ahead after confirmation.
        schedule.getWarnSchedule().setEarlyWarnId(extId);
        WarnScheduleMetaServiceHelper.save(schedule);
        list.refresh();
        list.selectRows(extId);
        list.itemClick("btn_del");
        assertTrue(lastNote(list).startsWith("tip: 该业务预警对象已经被预警方案使用"));

        WarnScheduleMetaServiceHelper.delete(java.util.Collections.singletonList(schedule.getId()));
        list.itemClick("btn_del");
        assertNotNull(list.getConfirmMessage());
        list.answerConfirm(MessageBoxResult.Yes);
        assertFalse(EarlyWarnMetaServicHelper.idExists(extId));
        // Removing the only extension makes ew_po a leaf again.
        assertTrue(EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po", false).isLeaf());
        assertEquals("[ew_po]", numbers(list).toString());
    }

    @Test
    void designerEditsExtendsAndSaves() {
        ListView list = openList();
        addObject(list, "a_po", "ew_po");
        addObject(list, "a_po", "ew_taken");
        FormView designer = openDesigner(list, "ew_po");
        // Opening the same object twice activates the existing designer.
        assertSame(designer, openDesigner(list, "ew_po"));
        assertTrue(designer.isActivated());
        TreeView tree = designer.getControl("tree_view");
        String rootId = tree.getNodes().get(0).getId();

        designer.itemClick("btn_del");
        assertEquals("tip: 业务预警对象根节点不允许删除。", lastNote(designer));
        designer.itemClick("btn_extend");
        String extId = tree.getTreeState().getFocusNodeId();
        assertEquals("ew_po_extend", designer.getModel().getValue("number"));
        // A taken number is refused with a tip when focus leaves the node, not when the number is
        // typed.
        designer.getModel().setValue("number", "ew_taken");
        tree.clickNode(rootId);
        assertEquals("tip: 该编码已经被其他业务预警对象使用。", lastNote(designer));
        designer.getModel().setValue("number", "ew_po_x");
        designer.click("plugin_get_data");
        FormView plugins = lastShown(designer);
        // Adds one enabled plugin entry row. Saving later stores it as the first data source class
        // of ew_po_x.
        int row = plugins.getModel().createNewEntryRow("plugins");
        plugins.getModel().setValue("classname", "x.DataSource", row);
        plugins.getModel().setValue("enabled", true, row);
        plugins.click("btn_ok");
        tree.clickNode(rootId);
        // ew_po already has an extension, so extending the root again is refused with a tip.
        designer.itemClick("btn_extend");
        assertEquals("tip: 业务预警对象只能扩展一次。", lastNote(designer));
        tree.clickNode(extId);
        assertEquals("ew_po_x", designer.getModel().getValue("number"));
        designer.itemClick("btn_save");
        assertEquals("success: 保存成功。", lastNote(designer));
        assertEquals("x.DataSource", EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po_x", false).getWarnElement()
                .getDataSources().get(0).getClassName());
        assertFalse(EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po", false).isLeaf());

        tree.clickNode(extId);
        designer.itemClick("btn_del");
        // Deleting the extension moves focus back to the root. The next save removes ew_po_x from
        // the store.
        assertEquals(rootId, tree.getTreeState().getFocusNodeId());
        designer.itemClick("btn_save");
        assertNull(EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po_x", false));

        designer.getModel().setValue("name", new LocaleString(""));
        designer.itemClick("btn_save");
        assertEquals("tip: 请输入业务预警对象名称。", lastNote(designer));
        // Closing with unsaved changes asks first. No keeps the designer open; a later Yes closes
        // it.
        designer.close();
        assertFalse(designer.isClosed());
        designer.answerConfirm(MessageBoxResult.No);
        assertFalse(designer.isClosed());
        designer.close();
        designer.answerConfirm(MessageBoxResult.Yes);
        assertTrue(designer.isClosed());
    }

    @Test
    void extensionLimitsAndNumberLength() {
        ListView list = openList();
        addObject(list, "a_po", "ew_a_very_long_number_of_30_cha");
        FormView designer = openDesigner(list, "ew_a_very_long_number_of_30_cha");
        designer.itemClick("btn_extend");
        // The 31-character number plus "_extend" (7 more) would be 38 bytes, over the 36-byte
        // limit in the later tip, so extending is refused.
        assertTrue(lastNote(designer).startsWith("tip: 预警对象编码过长"));
        designer.getModel().setValue("number", "n0");
        // Nine extends, each from the node just renamed n(i-1), build a chain of ten nodes. The
        // next extend is refused.
        for (int i = 1; i < 10; i++) {
            designer.itemClick("btn_extend");
            assertEquals("n" + (i - 1) + "_extend", designer.getModel().getValue("number"));
            designer.getModel().setValue("number", "n" + i);
        }
        designer.itemClick("btn_extend");
        assertEquals("tip: 业务预警对象最多允许扩展10次。", lastNote(designer));
        // A 33-character number fits within 36 bytes and saves; the 38-character number is
        // refused.
        designer.getModel().setValue("number", "ew_a_very_long_number_of_30_char1");
        designer.itemClick("btn_save");
        assertTrue(lastNote(designer).startsWith("success: "));
        designer.getModel().setValue("number", "ew_a_very_long_number_of_30_characters");
        designer.itemClick("btn_save");
        assertEquals("tip: 编码不能超过36字节(UTF-8)，请修改后再保存。", lastNote(designer));
    }

    @Test
    void xmlOfANodeIsShownAndEdited() {
        ListView list = openList();
        addObject(list, "a_po", "ew_po");
        FormView designer = openDesigner(list, "ew_po");
        designer.itemClick("btn_xml");
        FormView xml = lastShown(designer);
        String text = (String) xml.getModel().getValue("xml");
        assertTrue(text.contains("<dataSourceId>" + ORDER + "</dataSourceId>"), text);
        assertTrue(xml.isEnabled("xml"));
        // The XML edit adds a conditionFormId. OK copies it into condition_form, and saving then
        // gives a tip that a custom condition form needs a data source plugin.
        xml.getModel().setValue("xml", text.replace("</EarlyWarn>", "<conditionFormId>" + ORDER
                + "</conditionFormId></EarlyWarn>"));
        xml.click("btn_ok");
        assertEquals(ORDER, ((DynamicObject) designer.getModel().getValue("condition_form")).getString("number"));
        designer.itemClick("btn_save");
        assertTrue(lastNote(designer).startsWith("tip: 预警对象：ew_po名称自定义条件表单需要与数据源插件配合使用"));

        EarlyWarnMetadata other = EarlyWarnMetaServicHelper.loadMetaByNumber("ew_po", false);
        // After the stored object's isv is set to "other", the designer is reopened. The XML view
        // then opens read-only.
        other.setIsv("other");
        EarlyWarnMetaServicHelper.save(other);
        designer.close();
        designer.answerConfirm(MessageBoxResult.Yes);
        designer = openDesigner(list, "ew_po");
        designer.itemClick("btn_xml");
        assertFalse(lastShown(designer).isEnabled("xml"));
    }
}
