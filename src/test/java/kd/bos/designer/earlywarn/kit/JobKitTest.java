/*
 * Checks how a run cycle turns into a Quartz cron string through JobKit.createPlanInfo and
 * ScheduleCreator. It also checks how JobKit.sync and deleteBatch keep one stored sch_job row in
 * step with a saved warn schedule. The cron helper fixes the start date and run time, so each
 * assertion varies only the period fields. The sync test clears the in-memory store first because
 * it reads every job with no filter.
 */
package kd.bos.designer.earlywarn.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.quartz.CronExpression;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.earlywarn.warnschedule.RunCycle;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleTemplate;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.server.schedulecreator.ScheduleCreator;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;
import kd.bos.stub.store.MemoryStore;

/**
 * 运行周期生成 cron，方案的调度作业同步与删除。
 */
class JobKitTest {

    /** 从 2024-01-01 08:32:00 开始 */
    private static String cron(String periodType, int period, String periodValue, String executeType,
            String whichNumber) {
        RunCycle cycle = new RunCycle();
        cycle.setStartDate("2024-01-01");
        // Run time is seconds after midnight: 8*3600 + 32*60 = 30720, which is 08:32 and shows up
        // as "32 8" in the minute and hour fields of the expected strings.
        cycle.setRunTime(8 * 3600 + 32 * 60);
        cycle.setPeriodType(periodType);
        cycle.setPeriod(period);
        cycle.setPeriodValue(periodValue);
        cycle.setExecuteType(executeType);
        cycle.setWhichNumber(whichNumber);
        // Every cycle gets this custom cron, but only the "cron" period type returns it as it is;
        // every other type builds its own expression.
        cycle.setCronExpr("0 0 12 ? * 2-6");
        String cron = (String) new ScheduleCreator().create(JobKit.createPlanInfo(cycle)).get("fplan");
        // Passing the cron as the message prints the generated text when Quartz rejects it.
        assertTrue(CronExpression.isValidExpression(cron), cron);
        return cron;
    }

    @Test
    void cronOfEachPeriodKind() {
        // The expected start offsets equal the run time modulo the step: minute 32 mod 5 = 2 gives
        // 2/5, and hour 8 mod 3 = 2 gives 2/3. A one-minute step becomes every minute, and day
        // steps start from the start date's day 1.
        assertEquals("0 2/5 * * * ?", cron("minute", 5, null, null, null));
        assertEquals("0 * * * * ?", cron("minute", 1, null, null, null));
        assertEquals("0 32 2/3 * * ?", cron("hour", 3, null, null, null));
        assertEquals("0 32 8 1/2 * ?", cron("day", 2, null, null, null));
        // Weekday names become Quartz day numbers with Sunday as 1, so Monday,Friday is 2,6.
        // Monthly by_week with number 1 gives 2#1, the first Monday, every second month from
        // January.
        assertEquals("0 32 8 ? * 2,6", cron("week", 1, "Monday,Friday", null, null));
        assertEquals("0 32 8 1,15 * ?", cron("month", 1, "1,15", "by_day", null));
        assertEquals("0 32 8 ? 1/2 2#1", cron("month", 2, "Monday", "by_week", "1"));
        // Yearly by_day values mix months and a day: 3month,6month go to the month field and 10
        // goes to the day field. Yearly by_week with L gives 6L, the last Friday of December.
        assertEquals("0 32 8 10 3,6 ?", cron("year", 1, "3month,6month,10", "by_day", null));
        assertEquals("0 32 8 ? 12 6L", cron("year", 1, "12month,Friday", "by_week", "L"));
        assertEquals("0 0 12 ? * 2-6", cron("cron", 1, null, null, null));
    }

    /**
     * Reads every job with no filter, so the indexes below depend on MemoryStore having been
     * cleared.
     */
    private static DynamicObjectCollection jobs() {
        return QueryServiceHelper.query("sch_job", "id, enable, cron, schedule_id", new QFilter[0]);
    }

    @Test
    void syncCreatesUpdatesAndDeletesTheJob() {
        MemoryStore.clear();
        WarnScheduleMetadata meta = WarnScheduleTemplate.createBlankMeta();
        meta.setNumber("ws1");
        meta.setName(new LocaleString("方案"));
        meta.getWarnSchedule().setEnable(true);
        WarnScheduleMetaServiceHelper.save(meta);

        // The blank template's run cycle yields an every-minute cron. The job points back by
        // schedule_id, and its id can also be reached through getJobInfosBy.
        JobKit.sync(meta);
        DynamicObject job = jobs().get(0);
        assertTrue(job.getBoolean("enable"));
        assertEquals(meta.getId(), job.getString("schedule_id"));
        assertEquals("0 * * * * ?", job.getString("cron"));
        DynamicObjectCollection jobInfos = WarnScheduleMetaServiceHelper
                .getJobInfosBy(Collections.singletonList(meta.getId()));
        assertEquals(job.getString("id"), jobInfos.get(0).getString("jobId"));

        // A second sync has to update the same row in place, keeping one row and the same id. It
        // turns the job off and switches it to hourly, which gives 0 0 * * * ?.
        meta.getWarnSchedule().setEnable(false);
        meta.getWarnSchedule().getRunCycle().setPeriodType("hour");
        JobKit.sync(meta);
        assertEquals(1, jobs().size());
        job = jobs().get(0);
        assertEquals(jobInfos.get(0).getString("jobId"), job.getString("id"));
        assertEquals(false, job.getBoolean("enable"));
        assertEquals("0 0 * * * ?", job.getString("cron"));

        // deleteBatch takes the job infos from getJobInfosBy and removes the stored job row.
        JobKit.deleteBatch(WarnScheduleMetaServiceHelper.getJobInfosBy(Collections.singletonList(meta.getId())));
        assertEquals(0, jobs().size());
    }
}
