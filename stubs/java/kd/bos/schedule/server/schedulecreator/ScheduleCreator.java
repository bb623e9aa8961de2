/**
 * Stand-in for the host platform's ScheduleCreator: computes the Quartz cron expression of a plan
 * ({@code "fplan"}). Every N minutes / hours / days / months counts from the start time; the
 * seconds, minutes and hours of the other fields are the start time's.
 */
package kd.bos.schedule.server.schedulecreator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.schedule.api.PlanInfo;

public class ScheduleCreator {

    /**
     * 由计划生成调度，"fplan" 为 cron 表达式
     */
    public Map<String, Object> create(PlanInfo plan) {
        Calendar start = plan.getStartTime();
        int n = plan.getRepeatInterval();
        String second = String.valueOf(start.get(Calendar.SECOND));
        String minute = String.valueOf(start.get(Calendar.MINUTE));
        String hour = String.valueOf(start.get(Calendar.HOUR_OF_DAY));
        String time = second + " " + minute + " " + hour + " ";
        String cron;
        switch (plan.getPeriodType()) {
            case "minute":
                cron = second + " " + every(start.get(Calendar.MINUTE), 0, n) + " * * * ?";
                break;
            case "hour":
                cron = second + " " + minute + " " + every(start.get(Calendar.HOUR_OF_DAY), 0, n) + " * * ?";
                break;
            case "day":
                cron = time + every(start.get(Calendar.DAY_OF_MONTH), 1, n) + " * ?";
                break;
            case "week":
                cron = time + "? * " + join(plan.getDaysOfWeek());
                break;
            case "month":
                cron = time + days(plan) + " " + every(start.get(Calendar.MONTH) + 1, 1, n) + " " + weekDays(plan);
                break;
            case "year":
                cron = time + days(plan) + " " + join(plan.getMonths()) + " " + weekDays(plan);
                break;
            default:
                cron = plan.getCronExpression();
                break;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("fplan", cron);
        return result;
    }

    /** 每 n 个单位一次，从 start 所在的位置算起（first 为该字段的最小值） */
    private static String every(int start, int first, int n) {
        return n <= 1 ? "*" : ((start - first) % n + first) + "/" + n;
    }

    private static String days(PlanInfo plan) {
        return plan.getWeekOfMonth() == null ? join(plan.getDaysOfMonth()) : "?";
    }

    private static String weekDays(PlanInfo plan) {
        if (plan.getWeekOfMonth() == null) {
            return "?";
        }
        String day = join(plan.getDaysOfWeek());
        return "L".equals(plan.getWeekOfMonth()) ? day + "L" : day + "#" + plan.getWeekOfMonth();
    }

    private static String join(List<Integer> values) {
        return values.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
