/*
 * Tests EarlyWarnMetaServicHelper against an emptied in-memory store, using a two-level chain
 * built by saveChain: root "r" and extension "e", which overrides only the condition form. A
 * runtime load (second argument true) merges the chain, while a design-time load of the root
 * returns the root alone. The extension is stored as a diff against the root, so later changes to
 * the root show through it. The tests also check that a duplicate number is refused and that
 * deletion is blocked while a warn schedule references the master id.
 */
package kd.bos.servicehelper.earlywarn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.stub.store.MemoryStore;

/**
 * 预警元数据服务，对象与其扩展。
 */
class EarlyWarnMetaServicHelperTest {

    @BeforeEach
    void clear() {
        MemoryStore.clear();
    }

    /** 根对象 r 与扩展 e（只改了条件表单） */
    private static void saveChain() {
        // The root has no parent; its data source and app id are what the extension must inherit.
        EarlyWarnMetadata root = meta("r", "ew_root", null);
        root.getWarnElement().setDataSourceId("bd_material");
        root.setBizappId("app1");
        EarlyWarnMetaServicHelper.save(root);
        // The extension starts as a design-time copy of the root under a new id and number. Its
        // inherit path is cleared so that save computes it; the test later expects "r,e".
        EarlyWarnMetadata ext = EarlyWarnMetaServicHelper.loadMetaById("r", false);
        ext.setId("e");
        ext.setNumber("ew_root_extend");
        ext.setParentId("r");
        ext.setInheritPath(null);
        // This is the only difference from the root, so it is all the diff XML should hold.
        ext.getWarnElement().setConditionFormId("cf_ext");
        EarlyWarnMetaServicHelper.save(ext);
    }

    private static EarlyWarnMetadata meta(String id, String number, String parentId) {
        EarlyWarnMetadata meta = new EarlyWarnMetadata();
        meta.setId(id);
        meta.setNumber(number);
        meta.setName(new LocaleString(number));
        meta.setParentId(parentId);
        return meta;
    }

    @Test
    void saveAndLoadExtensionChain() {
        saveChain();
        assertTrue(EarlyWarnMetaServicHelper.exists("ew_root_extend"));
        assertFalse(EarlyWarnMetaServicHelper.exists("nope"));
        assertTrue(EarlyWarnMetaServicHelper.idExists("e"));
        assertFalse(EarlyWarnMetaServicHelper.idExists("x"));

        EarlyWarnMetadata ext = EarlyWarnMetaServicHelper.loadMetaByNumber("ew_root_extend", false);
        // The extension's master id is the root id, and the app id and data source come from the
        // root.
        assertEquals("r", ext.getMasterId());
        assertEquals("r,e", ext.getInheritPath());
        assertEquals("app1", ext.getBizappId());
        assertEquals("bd_material", ext.getWarnElement().getDataSourceId());
        assertEquals("cf_ext", ext.getWarnElement().getConditionFormId());
        assertNull(EarlyWarnMetaServicHelper.loadMetaByNumber("nope", false));
        // An unknown id gives null even in a runtime load.
        assertNull(EarlyWarnMetaServicHelper.loadMetaById("x", true));

        // 设计时取根节点本身，运行时取整条扩展链
        EarlyWarnMetadata root = EarlyWarnMetaServicHelper.loadMetaById("r", false);
        // Loaded at design time the root lacks the extension's condition form and is not a leaf,
        // because an extension exists. Loaded at runtime it carries cf_ext.
        assertNull(root.getWarnElement().getConditionFormId());
        assertFalse(root.isLeaf());
        assertEquals("cf_ext", EarlyWarnMetaServicHelper.loadMetaById("r", true).getWarnElement().getConditionFormId());
        // Both the root and the extension share master id "r".
        assertEquals(2, EarlyWarnMetaServicHelper.loadMetasByMasterId("r").size());

        // 扩展只保存差异：XML 只有条件表单；根节点改了数据源，扩展随之改变
        String xml = new EarlyWarnTemplate().buildDiffXml(ext, root, false);
        assertTrue(xml.contains("cf_ext") && !xml.contains("bd_material"));
        assertEquals("cf_ext", new EarlyWarnTemplate().getMetadata(xml, root).getWarnElement().getConditionFormId());
        // The diff carries no data source, so a saved change to the root's data source shows up
        // when "e" is loaded at runtime.
        root.getWarnElement().setDataSourceId("bd_customer");
        EarlyWarnMetaServicHelper.save(root);
        assertEquals("bd_customer", EarlyWarnMetaServicHelper.loadMetaById("e", true).getWarnElement().getDataSourceId());
    }

    @Test
    void duplicateNumberIsRefused() {
        saveChain();
        // "ew_root" already belongs to "r", so the result map reports success FALSE and nothing is
        // stored under id "n".
        Map<String, Object> result = EarlyWarnMetaServicHelper.save(meta("n", "ew_root", null));
        assertEquals(Boolean.FALSE, result.get("success"));
        assertFalse(EarlyWarnMetaServicHelper.idExists("n"));
    }

    @Test
    void deleteUnlessUsedBySchedule() {
        saveChain();
        // Deleting an empty list removes nothing but still reports success.
        assertEquals(Boolean.TRUE, EarlyWarnMetaServicHelper.delete(Collections.<String>emptyList()).get("success"));
        WarnScheduleMetadata schedule = WarnScheduleTemplate.createBlankMeta();
        schedule.setNumber("ws1");
        // The schedule references only "r", so "e" stays free to delete while the root's deletion
        // is refused and "r" remains.
        schedule.getWarnSchedule().setEarlyWarnId("r");
        WarnScheduleMetaServiceHelper.save(schedule);

        assertTrue(EarlyWarnMetaServicHelper.hasUsedByWarnSchedule("r"));
        assertFalse(EarlyWarnMetaServicHelper.hasUsedByWarnSchedule("e"));
        assertEquals(Boolean.FALSE, EarlyWarnMetaServicHelper.deleteByMasterIds(Arrays.asList("r")).get("success"));
        assertTrue(EarlyWarnMetaServicHelper.idExists("r"));

        assertEquals(Boolean.TRUE, EarlyWarnMetaServicHelper.delete(Arrays.asList("e")).get("success"));
        assertFalse(EarlyWarnMetaServicHelper.idExists("e"));

        // Once the schedule is deleted, nothing references "r" and deleteByMasterIds succeeds.
        WarnScheduleMetaServiceHelper.delete(Arrays.asList(schedule.getId()));
        assertEquals(Boolean.TRUE, EarlyWarnMetaServicHelper.deleteByMasterIds(Arrays.asList("r")).get("success"));
        assertFalse(EarlyWarnMetaServicHelper.idExists("r"));
    }
}
