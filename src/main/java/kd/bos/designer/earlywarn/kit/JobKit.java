/*
 * Keeps the scheduler's job of a monitoring schedule in step with it: the plan built from the run
 * cycle, the cron computed from the plan, the job enabled exactly when the schedule is; the job id
 * and the sync time are recorded on the schedule.
 */
package kd.bos.designer.earlywarn.kit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.warnschedule.RunCycle;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCyclePeriod;
import kd.bos.entity.earlywarn.warnschedule.runcycle.RunCycleRangeType;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.PlanInfo;
import kd.bos.schedule.server.schedulecreator.ScheduleCreator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 调度作业工具
 *
 */
public class JobKit {

    private static final String SCHEDULE_ENTITY = "bos_warnschedule";

    private static final String JOB_ENTITY = "sch_job";

    /**
     * Used to format and reparse today's date, dropping its time of day.
     */
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * A period value ending with this suffix is treated as a month.
     */
    private static final String MONTH_TAG = "month";

    /**
     * 由运行周期生成调度计划：开始、结束时间为日期加运行时刻，未设开始日期时从今天开始
     */
    public static PlanInfo createPlanInfo(RunCycle runCycle) {
        PlanInfo plan = new PlanInfo();
        // A null run time counts as 0 seconds, so start and end fall at midnight of their dates.
        int runTime = runCycle.getRunTime() == null ? 0 : runCycle.getRunTime();
        plan.setStartTime(toCalendar(runCycle.getStartDateObj(), runTime));
        // Only a date range gets an end time. Otherwise it stays null and `sync` writes a null
        // `end_time`.
        if (RunCycleRangeType.DateRange == runCycle.getRunCycleRangeType()) {
            plan.setEndTime(toCalendar(runCycle.getEndDateObj(), runTime));
        }
        plan.setPeriodType(runCycle.getPeriodType());
        plan.setRepeatInterval(runCycle.getPeriod());
        plan.setCronExpression(runCycle.getCronExpr());
        // Each period value goes to one list: months if its value ends with "month", days of week
        // if it is in `WEEKS`, days of month otherwise. A non-numeric cron value makes
        // `Integer.valueOf` throw.
        for (RunCyclePeriod period : runCycle.getPeriodValues()) {
            Integer cronValue = Integer.valueOf(period.getCronValue());
            if (period.getValue().endsWith(MONTH_TAG)) {
                plan.getMonths().add(cronValue);
            } else if (RunCyclePeriod.WEEKS.contains(period)) {
                plan.getDaysOfWeek().add(cronValue);
            } else {
                plan.getDaysOfMonth().add(cronValue);
            }
        }
        // Week of month is set only for the "by_week" execute type.
        if ("by_week".equals(runCycle.getExecuteType())) {
            plan.setWeekOfMonth(runCycle.getWhichNumber());
        }
        return plan;
    }

    /**
     * 同步至调度中心：新建或更新方案的调度作业，方案启用时作业启用，并在方案上记录作业ID和同步时间
     */
    public static void sync(WarnScheduleMetadata meta) {
        WarnSchedule schedule = meta.getWarnSchedule();
        PlanInfo plan = createPlanInfo(schedule.getRunCycle());
        // The schedule must already be stored, since its row supplies `job_id`. When no job is
        // found for that id, a new one is created.
        DynamicObject scheduleRow = BusinessDataServiceHelper.loadSingle(meta.getId(), SCHEDULE_ENTITY);
        DynamicObject job = BusinessDataServiceHelper.loadSingle(scheduleRow.getString("job_id"), JOB_ENTITY);
        if (job == null) {
            job = BusinessDataServiceHelper.newDynamicObject(JOB_ENTITY);
        }
        job.set("number", schedule.getNumber());
        job.set("name", schedule.getName());
        job.set("enable", schedule.isEnable());
        job.set("schedule_id", meta.getId());
        // The cron text is the "fplan" entry of the map `ScheduleCreator` builds from the plan.
        job.set("cron", new ScheduleCreator().create(plan).get("fplan"));
        job.set("start_time", plan.getStartTime().getTime());
        job.set("end_time", plan.getEndTime() == null ? null : plan.getEndTime().getTime());
        SaveServiceHelper.save(new DynamicObject[] { job });

        // The job id is written back only after the job is saved, so the next sync loads and
        // updates the same job.
        scheduleRow.set("job_id", job.getString("id"));
        scheduleRow.set("sync_time", new Date());
        SaveServiceHelper.save(new DynamicObject[] { scheduleRow });
    }

    /**
     * 删除调度作业
     *
     * @param jobInfos 方案的调度作业 {id, jobId}
     */
    public static void deleteBatch(DynamicObjectCollection jobInfos) {
        // Gathers the jobId of every entry and deletes all of them in one "in" filter on the job
        // entity.
        List<String> jobIds = new ArrayList<>();
        for (DynamicObject jobInfo : jobInfos) {
            jobIds.add(jobInfo.getString("jobId"));
        }
        DeleteServiceHelper.delete(JOB_ENTITY, new QFilter("id", "in", jobIds).toArray());
    }

    /**
     * A null date becomes today at 00:00 through the format and parse round trip; then seconds are
     * added. E.g. 3600 gives 01:00 on that day.
     */
    private static Calendar toCalendar(Date date, int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date != null ? date : StringKit.strToDate(StringKit.formatDate(new Date(), FORMAT_DATE),
                FORMAT_DATE));
        calendar.add(Calendar.SECOND, seconds);
        return calendar;
    }
}
