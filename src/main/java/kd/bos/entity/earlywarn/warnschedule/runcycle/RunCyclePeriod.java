/*
 * Holds the selectable periods of a run schedule: weekdays, days of the month (1 to 31) and months
 * (1 to 12). Each has a display name, a lookup value and a cron value. The static block indexes
 * every weekday, month-day and month under its value in VALUE_MAPS. getBy and getList resolve
 * stored values through that map, and getCronValue also falls back to it. Instances compare and
 * hash by value alone, so a deserialized or setter-built instance equals the registered one with
 * the same value.
 */
package kd.bos.entity.earlywarn.warnschedule.runcycle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class RunCyclePeriod implements Serializable {
	
	private final static String BOS_ENTITY_CORE = "bos-entity-core";
	private final static String BOS_EARLYWARN = "bos-earlywarn";

	/**
	 * Builds a new list of freshly localized entries on every call. Sunday carries cron value "1"
	 * and Monday "2", through Saturday with "7".
	 */
	public List<RunCyclePeriod> getWeeks() {
		return Arrays.asList(new RunCyclePeriod(ResManager.loadKDString("星期一", "RunCyclePeriod_0", BOS_ENTITY_CORE), "Monday", "2"),
				new RunCyclePeriod(ResManager.loadKDString("星期二", "RunCyclePeriod_1", BOS_ENTITY_CORE), "Tuesday", "3"),
				new RunCyclePeriod(ResManager.loadKDString("星期三", "RunCyclePeriod_2", BOS_ENTITY_CORE), "Wednesday", "4"),
				new RunCyclePeriod(ResManager.loadKDString("星期四", "RunCyclePeriod_3", BOS_ENTITY_CORE), "Thursday", "5"),
				new RunCyclePeriod(ResManager.loadKDString("星期五", "RunCyclePeriod_4", BOS_ENTITY_CORE), "Friday", "6"),
				new RunCyclePeriod(ResManager.loadKDString("星期六", "RunCyclePeriod_5", BOS_ENTITY_CORE), "Saturday", "7"),
				new RunCyclePeriod(ResManager.loadKDString("星期日", "RunCyclePeriod_6", BOS_ENTITY_CORE), "Sunday", "1"));
	}

	/**
	 * Adds the "NatureDay" (cron "8") and "weekday" (cron "9") entries to the seven weekdays.
	 * These two are never put into VALUE_MAPS, so getBy("NatureDay") and getList return nothing
	 * for them.
	 */
	public List<RunCyclePeriod> getAllWeeks() {
		List<RunCyclePeriod> runCyclePeriods = new ArrayList<>(getWeeks());
		runCyclePeriods.add(new RunCyclePeriod(ResManager.loadKDString("自然日","RunCyclePeriod_9", RunCyclePeriod.BOS_EARLYWARN), "NatureDay", "8"));
		runCyclePeriods.add(new RunCyclePeriod(ResManager.loadKDString("工作日","RunCyclePeriod_10", RunCyclePeriod.BOS_EARLYWARN), "weekday", "9"));
		return runCyclePeriods;
	}

	/**
	 * Must stay declared above the static block. Static initializers run in textual order, and the
	 * block's weekday loop would otherwise find WEEKS still null.
	 */
	public static final List<RunCyclePeriod> WEEKS = Arrays.asList(
			new RunCyclePeriod(ResManager.loadKDString("星期一", "RunCyclePeriod_0", BOS_ENTITY_CORE), "Monday", "2"),
			new RunCyclePeriod(ResManager.loadKDString("星期二", "RunCyclePeriod_1", BOS_ENTITY_CORE), "Tuesday", "3"),
			new RunCyclePeriod(ResManager.loadKDString("星期三", "RunCyclePeriod_2", BOS_ENTITY_CORE), "Wednesday", "4"),
			new RunCyclePeriod(ResManager.loadKDString("星期四", "RunCyclePeriod_3", BOS_ENTITY_CORE), "Thursday", "5"),
			new RunCyclePeriod(ResManager.loadKDString("星期五", "RunCyclePeriod_4", BOS_ENTITY_CORE), "Friday", "6"),
			new RunCyclePeriod(ResManager.loadKDString("星期六", "RunCyclePeriod_5", BOS_ENTITY_CORE), "Saturday", "7"),
			new RunCyclePeriod(ResManager.loadKDString("星期日", "RunCyclePeriod_6", BOS_ENTITY_CORE), "Sunday", "1"));

	/**
	 * Keys do not collide across kinds: days use "1" to "31", weekdays use English names such as
	 * "Monday", and months use values such as "3month".
	 */
	public static final Map<String, RunCyclePeriod> VALUE_MAPS;

	public static final List<RunCyclePeriod> MONTH_DAYS;

	static {

		Map<String, RunCyclePeriod> map = new HashMap<>(16);

		List<RunCyclePeriod> list = new ArrayList<>(31);
		// For a day of the month, the value and the cron value are the same text. For example, i =
		// 4 gives value "5", cron "5" and the "%s日" name filled with 5.
		for (int i = 0; i < 31; i++) {
			String day = String.valueOf(i + 1);
			RunCyclePeriod v = new RunCyclePeriod(String.format(ResManager.loadKDString("%s日", "RunCyclePeriod_7", BOS_EARLYWARN), i + 1), day, day);
			map.put(v.getValue(), v);
			list.add(v);
		}
		MONTH_DAYS = Collections.unmodifiableList(list);

		// 星期几
		for (RunCyclePeriod v : WEEKS) {
			map.put(v.getValue(), v);
		}

		String monthDesc = ResManager.loadKDString("月", "RunCyclePeriod_8", BOS_EARLYWARN);

		// For months, the value has MONTH_TAG appended while the cron value is just the number.
		// For example, i = 2 gives value "3month" and cron value "3".
		for (int i = 0; i < 12; i++) {
			String month = String.valueOf(i + 1);
			RunCyclePeriod runCyclePeriod = new RunCyclePeriod(month + monthDesc,
					month + RunCyclePeriod.MONTH_TAG,
					month);
			map.put(runCyclePeriod.getValue(),
					runCyclePeriod);
		}
		VALUE_MAPS = Collections.unmodifiableMap(map);
	}

	/**
	 * Returns the same entries as MONTH_DAYS, rebuilt and relocalized on each call, and wrapped as
	 * unmodifiable.
	 */
	public List<RunCyclePeriod> getMonthDays() {
		List<RunCyclePeriod> list = new ArrayList<>(31);
		for (int i = 0; i < 31; i++) {
			String day = String.valueOf(i + 1);
			RunCyclePeriod v = new RunCyclePeriod(String.format(ResManager.loadKDString("%s日", "RunCyclePeriod_7", BOS_EARLYWARN), i + 1), day, day);
			list.add(v);
		}
		return Collections.unmodifiableList(list);
	}

	public List<RunCyclePeriod> getMonths() {
		List<RunCyclePeriod> months = new ArrayList<>(12);

		String monthDesc = ResManager.loadKDString("月", "RunCyclePeriod_8", BOS_EARLYWARN);

		for (int i = 0; i < 12; i++) {
			String month = String.valueOf(i + 1);
			months.add(new RunCyclePeriod(month + monthDesc,
					month + MONTH_TAG,
					month));
		}
		return Collections.unmodifiableList(months);
	}

	/**
	 * Declared after the static block that uses it. This works because a static final String set
	 * from a literal is a compile-time constant, which is inlined rather than read at class
	 * initialization.
	 */
	private final static String MONTH_TAG = "month";

	private static final long serialVersionUID = -8263938506549124688L;

	private String name;
	private String value;
	private String cronValue;

	public static RunCyclePeriod getBy(String value) {
		return VALUE_MAPS.get(value);
	}

	/**
	 * Splitting "1month,,15,Monday" yields three periods in input order. The empty piece and any
	 * value missing from VALUE_MAPS are skipped, while duplicates are kept. A blank input returns
	 * an empty mutable list.
	 */
	public static List<RunCyclePeriod> getList(String value) {
		List<RunCyclePeriod> list = new ArrayList<>();

		if (StringUtils.isBlank(value)) {
			return list;
		}

		String[] arr = value.split(",");
		RunCyclePeriod v;
		for (String s : arr) {
			v = VALUE_MAPS.get(s);
			if (StringUtils.isNotBlank(s) && null != v) {
				list.add(v);
			}
		}
		return list;
	}

	public RunCyclePeriod() {

	}

	private RunCyclePeriod(String name, String value, String cronValue) {
		this.name = name;
		this.value = value;
		this.cronValue = cronValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * An instance made with the no-argument constructor and setValue has no cron value. It is then
	 * resolved through the registered period with the same value, and "" is returned when none is
	 * registered.
	 */
	public String getCronValue() {
		if (StringUtils.isNotBlank(cronValue)) {
			return cronValue;
		}

		RunCyclePeriod runCyclePeriod = VALUE_MAPS.get(value);
		return runCyclePeriod == null ? "" : runCyclePeriod.getCronValue();
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getName() {
		return name;
	}

	@SimplePropertyAttribute(isPrimaryKey = true)
	@KSMethod
	public String getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// Blank and null values share the hash of "", which keeps hashCode consistent with equals
		// for null values.
		String tmp = StringUtils.isBlank(value) ? "" : value;
		return tmp.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj instanceof RunCyclePeriod) {
			RunCyclePeriod tmp = (RunCyclePeriod) obj;
			// Two instances with null values are equal, and a null value never equals a non-null
			// one.
			if (null == value) {
				return tmp.getValue() == null;
			} else {
				return value.equals(tmp.getValue());
			}
		}
		return false;
	}
}
