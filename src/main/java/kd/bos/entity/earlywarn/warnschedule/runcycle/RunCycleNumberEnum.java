/*
 * Maps the codes "1" to "5" and "L" to localized labels for the first to fifth and the last
 * occurrence in a run cycle. The static getDesc turns a stored comma-separated code list back into
 * joined display text. Each constant carries its code and a MultiLangEnumBridge that supplies the
 * localized label.
 */
package kd.bos.entity.earlywarn.warnschedule.runcycle;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.MultiLangEnumBridge;

public enum RunCycleNumberEnum {
	FIRST("1", new MultiLangEnumBridge("第一个", "RunCycleNumberEnum_0", "bos-earlywarn")),
	SECOND("2", new MultiLangEnumBridge("第二个", "RunCycleNumberEnum_1", "bos-earlywarn")),
	THIRD("3", new MultiLangEnumBridge("第三个", "RunCycleNumberEnum_2", "bos-earlywarn")),
	FOURTH("4", new MultiLangEnumBridge("第四个", "RunCycleNumberEnum_3", "bos-earlywarn")),
	FIFTH("5", new MultiLangEnumBridge("第五个", "RunCycleNumberEnum_4", "bos-earlywarn")),
	LAST("L", new MultiLangEnumBridge("最后一个", "RunCycleNumberEnum_5", "bos-earlywarn"));
	
	private String value;

	private MultiLangEnumBridge desc;

	private RunCycleNumberEnum(String value, MultiLangEnumBridge desc) {
		this.value = value;
		this.desc = desc;
	}
	public String getValue() {
		return value;
	}
	public String getDesc() {
		return desc.getDescription();
	}
	/*
	 * 根据value获取中文
	 */
	public static String getDesc(String value){
		List<String> descList = new ArrayList<>(2);
		// Returns "" for a blank or null input, so the loop never sees an empty string.
		if(StringUtils.isBlank(value)){
			return "";
		}
		// Codes are matched exactly and in input order. For example, "1,L" yields the FIRST label
		// and then the LAST label. An unknown code such as "9" adds nothing, and a repeated code
		// adds its label twice.
		String splitValue[] = StringUtils.split(value, ",");
		for(String s:splitValue){
			for (RunCycleNumberEnum runCycleNumberEnum : values()) {
				if(StringUtils.equals(s, runCycleNumberEnum.getValue()) ){
					descList.add(runCycleNumberEnum.getDesc());
					break;
				}
			}
		}
		return StringKit.join(descList);
	}
}
