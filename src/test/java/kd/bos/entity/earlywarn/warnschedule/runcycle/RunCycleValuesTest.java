/*
 * Checks the stored-value lookups of the run-cycle types. RunCyclePeriod splits a comma-separated
 * stored string into known periods, each with its cron value. RunCycleNumberEnum turns number
 * codes into joined labels, and RunCyclePeriodType matches stored values case-sensitively.
 */
package kd.bos.entity.earlywarn.warnschedule.runcycle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Run-cycle lookups and texts.
 */
class RunCycleValuesTest {

    @Test
    void periodsResolveStoredValues() {
        // Six tokens give four periods, because the empty token and NatureDay are dropped (getBy
        // returns null for NatureDay). The expected cron values show 1month becoming 1, 15 staying
        // 15 and Monday becoming 2.
        List<RunCyclePeriod> list = RunCyclePeriod.getList("1month,,15,Monday,9,NatureDay");
        assertEquals(4, list.size());
        assertEquals("1", list.get(0).getCronValue());
        assertEquals("15", list.get(1).getCronValue());
        assertEquals("2", list.get(2).getCronValue());
        assertEquals("Sunday", RunCyclePeriod.getBy("Sunday").getValue());
        assertNull(RunCyclePeriod.getBy("NatureDay"));
        // A blank string gives an empty list, not null.
        assertTrue(RunCyclePeriod.getList(" ").isEmpty());
        RunCyclePeriod bySetter = new RunCyclePeriod();
        bySetter.setValue("12month");
        assertEquals("12", bySetter.getCronValue());
        // setValue alone resolves the cron value, and a separately built instance equals the
        // looked-up 12month period.
        assertEquals(RunCyclePeriod.getBy("12month"), bySetter);
        bySetter.setValue("unknown");
        // An unknown value leaves the cron value empty rather than null.
        assertEquals("", bySetter.getCronValue());
    }

    @Test
    void numberCodesGiveJoinedLabels() {
        assertEquals("第一个,最后一个", RunCycleNumberEnum.getDesc("1,L"));
        // Code 9 has no label and is skipped, so only the label for 2 remains.
        assertEquals("第二个", RunCycleNumberEnum.getDesc("9,2"));
        assertEquals("", RunCycleNumberEnum.getDesc(null));
    }

    @Test
    void periodTypesMatchExactly() {
        assertEquals(RunCyclePeriodType.Week, RunCyclePeriodType.getByValue("week"));
        // The capitalised constant name is not accepted as a value.
        assertNull(RunCyclePeriodType.getByValue("Week"));
        assertNull(RunCyclePeriodType.getByValue(""));
        // toString gives the stored value and getName the display label.
        assertEquals("cron", RunCyclePeriodType.Cron.toString());
        assertEquals("自定义", RunCyclePeriodType.Cron.getName());
    }
}
