/*
 * Tests WarnScheduleMetaServiceHelper against an emptied in-memory store. It covers save, lookups
 * by number and id, the defaults that WarnScheduleTemplate.createBlankMeta fills in, enable and
 * disable, job-info queries, refusal of a duplicate number, and the results of delete.
 * saveSchedule saves a schedule and returns the id it carries.
 */
package kd.bos.servicehelper.earlywarn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.stub.store.MemoryStore;

/**
 * 监控方案元数据服务。
 */
class WarnScheduleMetaServiceHelperTest {

    @BeforeEach
    void clear() {
        MemoryStore.clear();
    }

    /**
     * Returns the id read from the metadata after save, which the tests use for id-based lookups.
     */
    private static String saveSchedule(String number) {
        WarnScheduleMetadata meta = WarnScheduleTemplate.createBlankMeta();
        meta.setNumber(number);
        meta.setName(new LocaleString("方案"));
        meta.getWarnSchedule().setEarlyWarnId("ew1");
        meta.getWarnSchedule().setBizAppId("app1");
        WarnScheduleMetaServiceHelper.save(meta);
        return meta.getId();
    }

    @Test
    void saveLoadEnableDisable() {
        String id = saveSchedule("ws1");
        assertTrue(WarnScheduleMetaServiceHelper.exists("ws1"));
        assertFalse(WarnScheduleMetaServiceHelper.exists("ws2"));
        assertTrue(WarnScheduleMetaServiceHelper.idExists(id));
        // getIdByNumber and loadMetaByNumber both return null for an unknown number.
        assertEquals(id, WarnScheduleMetaServiceHelper.getIdByNumber("ws1"));
        assertNull(WarnScheduleMetaServiceHelper.getIdByNumber("ws2"));
        assertNull(WarnScheduleMetaServiceHelper.loadMetaByNumber("ws2", false));

        WarnScheduleMetadata meta = WarnScheduleMetaServiceHelper.loadMetaByNumber("ws1", true);
        assertEquals("方案", meta.getName().getLocaleValue());
        assertEquals("app1", meta.getBizappId());
        assertEquals("ew1", meta.getWarnSchedule().getEarlyWarnId());
        // Name, app id and early-warn id round-trip through save. The run cycle comes from the
        // blank template: period type minute, period 1.
        assertEquals("minute", meta.getWarnSchedule().getRunCycle().getPeriodType());
        assertEquals(1, meta.getWarnSchedule().getRunCycle().getPeriod());

        // enable and disable are persisted, so a fresh design-time load shows the flag.
        WarnScheduleMetaServiceHelper.enable(id);
        assertTrue(WarnScheduleMetaServiceHelper.loadMetaById(id, false).getWarnSchedule().isEnable());
        WarnScheduleMetaServiceHelper.disable(id);
        assertFalse(WarnScheduleMetaServiceHelper.loadMetaById(id, false).getWarnSchedule().isEnable());

        // The unknown id "x" is skipped, leaving one job row for the saved schedule.
        DynamicObjectCollection jobs = WarnScheduleMetaServiceHelper.getJobInfosBy(Arrays.asList(id, "x"));
        assertEquals(1, jobs.size());
        assertEquals(id, jobs.get(0).getString("id"));
    }

    @Test
    void duplicateNumberIsRefused() {
        saveSchedule("ws1");
        WarnScheduleMetadata other = WarnScheduleTemplate.createBlankMeta();
        other.setNumber("ws1");
        // A second schedule with the same number is refused: success is false and its id is not
        // stored.
        assertEquals(Boolean.FALSE, WarnScheduleMetaServiceHelper.save(other).get("success"));
        assertFalse(WarnScheduleMetaServiceHelper.idExists(other.getId()));
    }

    @Test
    void delete() {
        String id = saveSchedule("ws1");
        // An empty list reports false here, and so does a list holding only unknown ids; only a
        // list with the saved id succeeds.
        assertEquals(false, WarnScheduleMetaServiceHelper.delete(Collections.<String>emptyList()).get("success"));
        assertEquals(false, WarnScheduleMetaServiceHelper.delete(Arrays.asList("x")).get("success"));
        assertEquals(true, WarnScheduleMetaServiceHelper.delete(Arrays.asList(id)).get("success"));
        assertFalse(WarnScheduleMetaServiceHelper.idExists(id));
    }
}
