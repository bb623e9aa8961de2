/*
 * Tests EarlyWarnLogHelper's log lifecycle against an emptied in-memory store. Before each test a
 * schedule bound to early-warn "ew_log" is saved, so createLog can copy that id into the log. A
 * log starts as Running, gets detail entries saved one at a time or in a batch, and endLog sets
 * its final status and elapsed time. cleanLogByDate removes logs up to a given date.
 */
package kd.bos.servicehelper.earlywarn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.log.WarnScheduleOperationType;
import kd.bos.entity.earlywarn.log.WarnScheduleStatus;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.stub.store.MemoryStore;

/**
 * 监控日志的创建、明细、结束与清理。
 */
class EarlyWarnLogHelperTest {

    /**
     * Id of the schedule saved in setup; createLog needs it to find the early-warn id.
     */
    private String scheduleId;

    @BeforeEach
    void schedule() {
        // Emptying the store keeps records from earlier tests from changing ids or lookups.
        MemoryStore.clear();
        WarnScheduleMetadata meta = WarnScheduleTemplate.createBlankMeta();
        meta.setNumber("ws_log");
        meta.getWarnSchedule().setEarlyWarnId("ew_log");
        WarnScheduleMetaServiceHelper.save(meta);
        scheduleId = meta.getId();
    }

    @Test
    void logIsCreatedDetailedAndEnded() {
        long id = EarlyWarnLogHelper.createLog(scheduleId, WarnScheduleOperationType.Manual);
        assertTrue(EarlyWarnLogHelper.existLog(id));
        // id + 1 was never created, since the store was emptied and only one log exists.
        assertFalse(EarlyWarnLogHelper.existLog(id + 1));
        DynamicObject log = EarlyWarnLogHelper.findById(id, null);
        assertEquals(WarnScheduleStatus.Running.toString(), log.getString("status"));
        assertEquals("ew_log", log.getString("earlywarnid"));

        // Single and batch saves append to the same entry collection, and seq follows save order,
        // as the loop below checks.
        EarlyWarnLogHelper.saveDetailLog(id, "a", "first");
        EarlyWarnLogHelper.batchSaveDetailLogs(Arrays.asList(EarlyWarnLogHelper.createBlankDetailLog(id, "b", "second"),
                EarlyWarnLogHelper.createBlankDetailLog(id, "c", "third")));
        EarlyWarnLogHelper.endLog(id, WarnScheduleStatus.Failure);
        // Ending a log that does not exist must not throw.
        EarlyWarnLogHelper.endLog(id + 1, WarnScheduleStatus.Failure);

        log = EarlyWarnLogHelper.findById(id, null);
        assertEquals(WarnScheduleStatus.Failure.getStatus(), log.getString("status"));
        // executionmillis holds the time from creation to endLog, so it is never negative here.
        assertTrue(log.getLong("executionmillis") >= 0);
        DynamicObjectCollection entries = log.getDynamicObjectCollection("entryentity");
        assertEquals(3, entries.size());
        for (DynamicObject entry : entries) {
            int seq = entry.getInt("seq");
            // seq is 1-based: seq 2 maps to index 1, which is "second".
            assertEquals(new String[]{"first", "second", "third"}[seq - 1], entry.getString("result"));
        }
    }

    @Test
    void cleanLogByDateRemovesLogsUpToTheDate() {
        long id = EarlyWarnLogHelper.createLog(scheduleId, WarnScheduleOperationType.Manual);
        EarlyWarnLogHelper.saveDetailLog(id, "a", "first");
        // Neither a null date nor a date one minute back removes the log that was just created.
        EarlyWarnLogHelper.cleanLogByDate(null);
        EarlyWarnLogHelper.cleanLogByDate(new Date(System.currentTimeMillis() - 60000));
        assertTrue(EarlyWarnLogHelper.existLog(id));
        // A date one second ahead covers the log's creation time, so the log is removed.
        EarlyWarnLogHelper.cleanLogByDate(new Date(System.currentTimeMillis() + 1000));
        assertFalse(EarlyWarnLogHelper.existLog(id));
    }
}
