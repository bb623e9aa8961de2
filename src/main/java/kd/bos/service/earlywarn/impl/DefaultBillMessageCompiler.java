/*
 * Fills {field} macros in early-warning message templates with formatted values taken from warn
 * data rows. Single messages read one DynamicObject. Merge messages gather each field's values
 * across the context's warn data list, join them with full-width commas and cut them to a
 * configurable row count. Group merge messages build head text, an HTML table of per-row column
 * values and end text, all held within MESSAGE_CONTENT_LIMIT characters. Every row value goes
 * through dataProcessing, which walks dotted paths through references and entry collections and
 * hands the final property to getDataValue for type-specific formatting; a KDBizException coded
 * NoFieldError is turned by callers into the literal "{field}".
 */
package kd.bos.service.earlywarn.impl;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.utils.MulilangConfig;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.earlywarn.warn.events.MergeMessageArgs;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.entity.earlywarn.warnschedule.MessageContent;
import kd.bos.entity.earlywarn.warnschedule.MessageContentFields;
import kd.bos.entity.earlywarn.warnschedule.MessageTableColumn;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.InteTimeZone;
import kd.bos.service.earlywarn.MessageTableBuilder;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * The only mutable state is the cached time zone, so an instance keeps formatting dates in the
 * zone of the user who was current at its first date format.
 */
public class DefaultBillMessageCompiler implements IEarlyWarnMessageCompiler {

	private static final String TOTAL_COUNT = "totalCount";
	private static final String WARN_SCHEDULE_NAME = "warnSchedule.name";
	private static final String WARN_SCHEDULE_NUMBER = "warnSchedule.number";
	private static final String EARLY_WARN_NAME = "earlyWarn.name";
	private static final String EARLY_WARN_NUMBER = "earlyWarn.number";
	/**
	 * These five macros are answered from the context rather than from row data;
	 * isOnlyContainCommonFields uses them to decide whether head or end text can differ per row.
	 */
	private static final List<String> commonFields = Arrays.asList(TOTAL_COUNT, WARN_SCHEDULE_NAME,
			WARN_SCHEDULE_NUMBER, EARLY_WARN_NAME, EARLY_WARN_NUMBER);
	/**
	 * Property read from each multi-basedata row to reach the referenced basedata object.
	 */
	private static final String FBASEDATAFIELDINFO = "fbasedataid";
	private static final Log logger = LogFactory.getLog(DefaultBillMessageCompiler.class);
	/**
	 * Set lazily by getTimeZone and reused for every later date format by this instance.
	 */
	private InteTimeZone timeZone;

	/**
	 * Character budget for a group merge message: head length is subtracted before the table is
	 * built, and buildMergeMessage cuts the rest to fit.
	 */
	private static final int MESSAGE_CONTENT_LIMIT = 520000;
	/**
	 * Added per head line when reserving room for the table; it equals the length of the "</br>"
	 * separator that joins head lines.
	 */
	private static final int ROW_TAG_LENGTH = 5;


	@Override
	public String getSingleTitle(String expression, List<String> fields, DynamicObject data, EarlyWarnContext context) {
		// A blank expression short-circuits before any data is read.
		if (StringUtils.isBlank(expression)) {
			return "";
		}
		if (data != null) {
			return assembleMsgByData(expression, fields, data, context);
		} else {
			// With no row, the title is built from the context's warn data list, because
			// getMergeFieldResult substitutes that list when given null.
			return getMergeTitle(expression, fields, null, context);
		}
	}

	@Override
	public String getMergeTitle(String expression, List<String> fields, DynamicObjectCollection dataList,
								EarlyWarnContext context) {
		if (StringUtils.isBlank(expression)) {
			return "";
		}
		// Caps how many rows contribute values, so a title stays short.
		int msgCounts = getMergeMessageCounts();
		Map<String, String> macroMap = new HashMap<>();
		for (final String field : fields) {
			List<String> processResult = getMergeFieldResult(dataList, context, field, msgCounts);

			if (processResult.isEmpty()) {
				macroMap.put(field, "");
				continue;
			}
			// Index 0 is the truncated join, with "..." when values were dropped; titles never use
			// the full join at index 1.
			macroMap.put(field, processResult.get(0));
		}
		StringTemplateParser parser = new StringTemplateParser();
		return parser.parse(expression, macroMap::get);
	}


	@Override
	public MulilangConfig buildSingleMulilangConfig(MulilangConfig mulilangConfig, List<String> fields, DynamicObject data, EarlyWarnContext context) {
		// Both texts come from the incoming template and are set on a copy, leaving the template
		// itself unchanged.
		String title = getSingleTitle(mulilangConfig.getTitle(), fields, data, context);
		String singleMessage = getSingleMessage(mulilangConfig.getSingleContent(), fields, data, context);
		MulilangConfig newMulilangConfig = mulilangConfig.copy();
		newMulilangConfig.setTitle(title);
		newMulilangConfig.setSingleContent(singleMessage);
		return newMulilangConfig;
	}


	@Override
	public String getSingleMessage(String expression, List<String> fields, final DynamicObject data,
			EarlyWarnContext context) {
		// Only null is rejected here, so a blank non-null expression still reaches the parser.
		if (null != expression && null != data) {
			return assembleMsgByData(expression, fields, data, context);
		} else {
			return "";
		}
	}

	private String assembleMsgByData(String expression, List<String> fields, final DynamicObject data,
			EarlyWarnContext context) {
		/**
		 * 取正表达式{}里面的字段。
		 */
		Map<String, String> macroMap = new HashMap<>(fields.size());
		for (String field : fields) {
			String processResult = "";
			try {
				// Several values, as from entry rows, are joined with a full-width comma, e.g.
				// quantities 1 and 2 from two rows give "1，2".
				processResult = String
						.join("，", dataProcessing(null, field, data, null, context, null));
			} catch (KDBizException e) {
				// A missing field keeps its macro visible as "{field}"; any other business error
				// aborts the whole message.
				if ("NoFieldError".equalsIgnoreCase(e.getErrorCode().getCode())) {
					processResult = "{" + field + "}";
				} else {
					throw e;
				}
			}
			macroMap.put(field, processResult);
		}

		/**
		 * 用取到的值或处理好的值替换宏。
		 */
		StringTemplateParser parser = new StringTemplateParser();
		return parser.parse(expression, macroName -> macroMap.get(macroName));
	}

	/**
	 * 检测字段，并对字段进行转化，从字段类型中获取值
	 *
	 * @param parentFieldKey
	 * @param fieldKey
	 * @param data
	 * @param entityProperty
	 * @param context
	 * @param currentData
	 * @return
	 */
	private List<String> dataProcessing(String parentFieldKey, String fieldKey, DynamicObject data,
			IDataEntityProperty entityProperty, EarlyWarnContext context, DynamicObject currentData) {
		List<String> dataValue = new ArrayList<>();
		// Splitting at the first dot only means "a.b.c" becomes parent "a" and rest "b.c", which
		// the recursive call splits again.
		if (fieldKey.contains(".")) {
			String[] specialFiled = StringUtils.split(fieldKey, "\\.", 2);
			parentFieldKey = specialFiled[0];
			fieldKey = specialFiled[1];
			// The parent property is looked up on the current object's type, and an unknown parent
			// raises NoFieldError.
			entityProperty = data.getDataEntityType().getProperties().get(parentFieldKey);
			if (entityProperty == null) {
				throw new KDBizException(new ErrorCode("NoFieldError", "NoFieldError"));
			}
			Object parentDynamicObject = data.get(parentFieldKey);

			// An entry collection is expanded row by row, passing this object as currentData so
			// decimal fields can find a control property on it.
			if (parentDynamicObject instanceof DynamicObjectCollection) {
				return collectionPropProcessing(parentFieldKey, fieldKey, entityProperty, context,
						(DynamicObjectCollection) parentDynamicObject, data);
			}

			// A basedata reference is not descended: the rejoined dotted key, e.g. "ref.field", is
			// handed whole to getDataValue, which passes it to data.get.
			if (entityProperty instanceof BasedataProp) {
				dataValue.add(getDataValue(StringUtils.join(specialFiled, "."), data, entityProperty, null));
				return dataValue;
			}

			// A null or non-object parent value also fails instanceof here, so an empty reference
			// reports NoFieldError.
			if (!(parentDynamicObject instanceof DynamicObject)) {
				throw new KDBizException(new ErrorCode("NoFieldError", "NoFieldError"));
			}
			// The parent property is passed down as entityProperty, so in the recursive call the
			// lookup at the else branch is skipped and the formatting branch follows that
			// property's type.
			dataValue.addAll(dataProcessing(parentFieldKey, fieldKey, (DynamicObject) parentDynamicObject,
					entityProperty, context, null));
		} else if(entityProperty instanceof EntryProp){
			return dataProcessing(parentFieldKey, fieldKey, data, null, context, currentData);
		}
		else {
			if (entityProperty == null) {
				// A plain top-level field is resolved by name on the object's type; an unknown
				// name raises NoFieldError.
				entityProperty = data.getDataEntityType().getProperties().get(fieldKey);
				if (entityProperty == null) {
					throw new KDBizException(new ErrorCode("NoFieldError", "NoFieldError"));
				}
			}
			if (entityProperty instanceof MulBasedataProp) {
				dataValue.add(getDataValue(fieldKey, data, entityProperty, null));
			} else if (entityProperty instanceof ComboProp) {
				// The combo definition is passed as otherObject because getDataValue reads the
				// item list from it.
				dataValue.add(getDataValue(fieldKey, data, entityProperty,
						data.getDataEntityType().getProperties().get(fieldKey)));
			} else if (entityProperty instanceof DateTimeProp) {
				dataValue.add(getDataValue(fieldKey, data, entityProperty, null));
			} else if (entityProperty instanceof TimeProp) {
				dataValue.add(getDataValue(fieldKey, data, entityProperty, null));
			} else {
				// Other types receive currentData, the owning object when reached through an
				// entry, so setScale can fall back to its control property.
				dataValue.add(getDataValue(fieldKey, data, entityProperty, currentData));
			}
		}
		return dataValue;
	}

	private List<String> collectionPropProcessing(String parentFieldKey, String fieldKey,
			IDataEntityProperty entityProperty, EarlyWarnContext context, DynamicObjectCollection parentDynamicObject,
			DynamicObject currentData) {
		// Gathers one value list per kept entry row, in collection order.
		List<String> dataValue = new ArrayList<>();

		boolean isNeedCheck = false;
		// Rows are filtered only for entry properties under a by-entry schedule; otherwise every
		// row contributes.
		if (entityProperty instanceof EntryProp) {
			if (context.getWarnSchedule().isByEntry()) {
				// 是按照分录提醒的，就需要判断当前分录行是否需要发送消息
				isNeedCheck = true;
			}
		}
		//获取分录id字段名称
		IDataEntityType type = ((DynamicCollectionProperty)entityProperty).getDynamicCollectionItemPropertyType();
		// Built as parent key plus primary key name, e.g. "entryentity" and "id" give
		// "entryentity.id", the key under which plain warn data carries entry ids; it stays empty
		// when the item type is null, and then no row passes the check.
		String entryIdName = "";
		if (null != type) {
			String id = type.getPrimaryKey().getName();
			entryIdName = StringUtils.join(new Object[] {parentFieldKey, id}, ".");
		}
		for (DynamicObject dynamicObject : parentDynamicObject) {
			boolean flag = true;
			if (isNeedCheck) {
				//判断当前分录行是否存在
				flag = checkEntryRowIsNeedSend(entryIdName, context, dynamicObject.getPkValue());
			}
			if (flag) {
				dataValue.addAll(
						dataProcessing(parentFieldKey, fieldKey, dynamicObject, entityProperty, context, currentData));
			}
		}
		return dataValue;
	}


	/**
	 * A row is kept only when some plain warn data row holds an equal id under entryIdName; a null
	 * or empty plain list keeps no rows.
	 */
	private boolean checkEntryRowIsNeedSend(String entryIdName, EarlyWarnContext context, Object entryId) {
		DynamicObjectCollection plainWarnDataList = context.getPlainWarnData();
		if (null == plainWarnDataList || 0 == plainWarnDataList.size()) {
			return false;
		}
		for (DynamicObject plainData : plainWarnDataList) {
			// equals on the primary key value means both sides must have the same boxed type for a
			// match.
			if (StringUtils.isNotBlank(entryIdName) && entryId.equals(plainData.get(entryIdName))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测数据类型和取值范围
	 *
	 * @param fieldKey
	 * @param data
	 * @param property
	 * @return
	 */
	private String getDataValue(String fieldKey, DynamicObject data, IDataEntityProperty property,
			Object otherObject) {
		// Formats one field value as text; multi-value results are joined with full-width commas
		// and a trailing comma is trimmed at the end.
		StringBuilder dataValue = new StringBuilder();
		try {
			if (property instanceof ComboProp) {
				List<ValueMapItem> comboItems = ((ComboProp) otherObject).getComboItems();
				String selectedValues = (String)data.get(fieldKey);
				// Multi-select combos store a comma-wrapped list such as ",1,3,", which becomes
				// "1,3" before splitting.
				if (selectedValues.startsWith(",") && selectedValues.endsWith(",")) {
					selectedValues = selectedValues.substring(1, selectedValues.length() - 1);
				}
				if (selectedValues.length() > 0) {
					List<String> selectedValuesList = Arrays.asList(selectedValues.split(","));
					// Names are appended in combo item order, not in stored order, each followed
					// by a comma that is then removed.
					comboItems.forEach(comboItem -> selectedValuesList.forEach(selectedValue -> {
						if (selectedValue.equals(comboItem.getValue())) {
							dataValue.append(comboItem.getName()).append("，");
						}
					}));
					dataValue.deleteCharAt(dataValue.length() - 1);
				}
			} else if (property instanceof MulBasedataProp) {
				// Each multi-basedata row holds the referenced object under fbasedataid; the field
				// is looked up on that object's type and formatted recursively.
				DynamicObject basedata = (DynamicObject) data.get(FBASEDATAFIELDINFO);
				property = basedata.getDataEntityType().getProperties().get(fieldKey);
				dataValue.append(getDataValue(fieldKey, basedata, property, null)).append("，");
			} else if (property instanceof DateTimeProp) {
				dataValue.append(formatDateTimeValue(fieldKey, data, (DateTimeProp) property));
			} else if (property instanceof TimeProp) {
				dataValue.append(formatTimeValue(fieldKey, data, (TimeProp) property));
			} else {
				// Null becomes empty text; BigDecimal is rounded and grouped by setScale; Integer
				// gets the default-locale NumberFormat, e.g. 12345 gives "12,345" in an English
				// locale; anything else is appended as its string form.
				Object fieldValue = data.get(fieldKey);
				if (null == fieldValue) {
					fieldValue = "";
				} else if (fieldValue instanceof BigDecimal) {
					BigDecimal bigDecimal = (BigDecimal) fieldValue;
					fieldValue = setScale(fieldKey, data, property, bigDecimal, (DynamicObject) otherObject);
				}
				else if (fieldValue instanceof Integer) {
					NumberFormat numberFormat = NumberFormat.getInstance();
					fieldValue = numberFormat.format(fieldValue);
				}
				dataValue.append(fieldValue);
			}
		} catch (ORMDesignException e) {
			throw new KDBizException(new ErrorCode("NoFieldError", "NoFieldError"));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		String value = dataValue.toString();
		// Removes the single trailing full-width comma left by the multi-basedata branch.
		if (value.endsWith("，")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * Starts from scale 2 with half-up rounding, replaces the scale from the decimal property and
	 * its control object, then lets price, amount and quantity rules override it.
	 */
	private String setScale(String fieldKey, DynamicObject data, IDataEntityProperty property, BigDecimal bigDecimal,
			DynamicObject currentData) {
		Object propObj = property;
		String controlPropName = "";
		int scale = 2;
		int roundingMode = BigDecimal.ROUND_HALF_UP;
		DynamicObject controlDyn = null;
		if (propObj instanceof DecimalProp) {
			controlPropName = ((DecimalProp) propObj).getControlPropName();
			// 精度
			scale = ((DecimalProp) propObj).getScale();
			if (StringUtils.isNotBlank(controlPropName)) {
				// 获取控制属性
				IDataEntityProperty controlProp = data.getDynamicObjectType().getProperties().get(controlPropName);
				if (controlProp != null) {
					controlDyn = (DynamicObject) data.get(controlPropName);
				} else {
					controlDyn = currentData != null ? (DynamicObject) currentData.get(controlPropName) : null;
				}
			}
		} else if (propObj instanceof BasedataProp) {
			// Here fieldKey must be dotted as "ref.field", and the target property on the
			// referenced type is cast to DecimalProp.
			String[] specialFiled = StringUtils.split(fieldKey, "\\.", 2);
			String parentFieldKey = specialFiled[0];
			fieldKey = specialFiled[1];
			DynamicObject baseDataDyn = (DynamicObject) data.get(parentFieldKey);
			DynamicObjectType baseDataType = baseDataDyn.getDynamicObjectType();
			DynamicProperty baseDataProp = baseDataType.getProperty(fieldKey);
			scale = ((DecimalProp) baseDataProp).getScale();
			controlPropName = ((DecimalProp) baseDataProp).getControlPropName();
			if (StringUtils.isNotBlank(controlPropName)) {
				controlDyn = (DynamicObject) baseDataDyn.get(controlPropName);
			}
			propObj = baseDataProp;
		}

		// The main currency format is only a fallback, used for price and amount fields without a
		// control object.
		Map<String, Object> mainCurrencyFmt = FmtInfoUtils.getMainCurrencyFmt();
		if (propObj instanceof PriceProp) {
			// 使用控制属性
			if (controlDyn != null) {
				// A control object overrides the scale with its own precision entry; otherwise the
				// main currency format's "pp" entry is used.
				scale = (Integer) controlDyn.get("priceprecision");
			} else {
				// 使用本位币精度
				scale = (Integer) mainCurrencyFmt.get("pp");
			}

		} else if (propObj instanceof AmountProp) {
			// 使用本位币金额精度
			if (controlDyn != null) {
				scale = (Integer) controlDyn.get("amtprecision");
			} else {
				scale = (Integer) mainCurrencyFmt.get("ap");
			}

		} else if (propObj instanceof QtyProp && controlDyn != null) {
			// 数量及其子类控制属性数量精度
			scale = (Integer) controlDyn.get("precision");
			// A value of "2" rounds down and "3" rounds up; any other value keeps half-up
			// rounding.
			Object precisionaccount = controlDyn.get("precisionaccount");
			if (precisionaccount.equals("2")) { // 舍位
				roundingMode = BigDecimal.ROUND_DOWN;
			} else if (precisionaccount.equals("3")) { // 进位
				roundingMode = BigDecimal.ROUND_UP;
			}

		}
		// Rounding happens before formatting, and the minimum fraction digits keep trailing zeros,
		// e.g. scale 2 turns 5 into "5.00" and 1234.5 into "1,234.50" in an English locale.
		bigDecimal = bigDecimal.setScale(scale, roundingMode);
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMinimumFractionDigits(scale);
		return numberFormat.format(bigDecimal);
	}

	private Object formatTimeValue(String fieldKey, DynamicObject data, TimeProp property) {
		/**
		 * TIME类型转换 该类型值为 java.sql.Time
		 */
		Object formatValue = data.get(fieldKey);
		// Null becomes empty text; if formatting fails, the raw value is returned after logging.
		if (null == formatValue) {
			formatValue = "";
		} else {
			try {
				formatValue = property.getDateFormat().format(data.get(fieldKey));
			} catch (Exception e) {
				logger.error("时间字段转换错误", e);
			}
		}
		return formatValue;
	}

	private Object formatDateTimeValue(String fieldKey, DynamicObject data, DateTimeProp property) {
		Object formatValue;
		/**
		 * DateTime类型，该类型值为 java.sql.Date
		 */
		Date dateValue = data.getDate(fieldKey);
		// The Date itself is kept as the result if formatting in the user's time zone fails.
		formatValue = dateValue;
		if (null == dateValue) {
			formatValue = "";
		} else {
			try {
				formatValue = getTimeZone().format(dateValue, property.getDateFormat());
			} catch (Exception e) {
				logger.error("日期字段转换错误", e);
			}
		}
		return formatValue;
	}

	/**
	 * Builds two maps: macroMap holds truncated values and produces the returned message, while
	 * allDataMap holds full values used only for the log line.
	 */
	@Override
	public String getMergeMessage(String expression, List<String> fields, EarlyWarnContext context) {
		if (null == expression) {
			return "";
		}
		int msgCounts = getMergeMessageCounts();
		Map<String, String> macroMap = new HashMap<>();
		Map<String, String> allDataMap = new HashMap<>();
		for (final String field : fields) {
			//总数
			if (StringUtils.equals(TOTAL_COUNT, field)) {
				// The count covers every warn row and is not limited by msgCounts.
				Object value = context.getWarnDataList().size();
				macroMap.put(field, StringUtil.toSafeString(value));
				allDataMap.put(field, StringUtil.toSafeString(value));
				continue;
			}
			//预警名称
			if (StringUtils.equals(EARLY_WARN_NAME, field)) {
				String value = context.getEarlyWarn().getName().toString();
				macroMap.put(field, value);
				allDataMap.put(field, value);
				continue;
			}
			//预警编码
			if (StringUtils.equals(EARLY_WARN_NUMBER, field)) {
				String value = context.getEarlyWarn().getNumber();
				macroMap.put(field, value);
				allDataMap.put(field, value);
				continue;
			}
			//预警设置名称
			if (StringUtils.equals(WARN_SCHEDULE_NAME, field)) {
				String value = context.getWarnSchedule().getName().toString();
				macroMap.put(field, value);
				allDataMap.put(field, value);
				continue;
			}
			//预警设置编码
			if (StringUtils.equals(WARN_SCHEDULE_NUMBER, field)) {
				String value = context.getWarnSchedule().getNumber();
				macroMap.put(field, value);
				allDataMap.put(field, value);
				continue;
			}
			// A null list makes getMergeFieldResult read the context's warn data list.
			List<String> processResult = getMergeFieldResult(null, context, field, msgCounts);

			/**
			 * 没有找到值时，将该字段替换为空。
			 */
			if (processResult.isEmpty()) {
				macroMap.put(field, "");
				allDataMap.put(field, "");
				continue;
			}
			macroMap.put(field, processResult.get(0));
			// Index 1 is the untruncated join, kept only for logging.
			allDataMap.put(field, processResult.get(1));
		}
		String title = context.getWarnSchedule().getMessageConfig().getTitle();

		/**
		 * 用取到的值或处理好的值替换宏。
		 */
		StringTemplateParser logParser = new StringTemplateParser();
		// A logging failure is caught so it cannot block the message itself.
		try {
			logger.info(ResManager.loadKDString("预警完整消息：", "DefaultBillMessageCompiler_0",
					"bos-earlywarn") + title + logParser.parse(expression, allDataMap::get));
		} catch (Exception e) {
			logger.error(e);
		}
		StringTemplateParser parser = new StringTemplateParser();
		return parser.parse(expression, macroName -> macroMap.get(macroName));
	}

	private int getMergeMessageCounts(){
		// Read from a system property with default 20; any string that is not all digits,
		// including a negative number, also gives 20.
		String messageCounts = System.getProperty("earlywarn_merge_message_counts", "20");
		Pattern pattern = Pattern.compile("[0-9]+");
		if (!pattern.matcher(messageCounts).matches()) {
			return 20;
		}
		int counts = Integer.parseInt(messageCounts);
		// Clamped to 1..1000, e.g. "0" gives 1 and "5000" gives 1000.
		if (counts < 1) {
			counts = 1;
		} else if (counts > 1000) {
			counts = 1000;
		}
		return counts;
	}

	/**
	 * Returns an empty list when there is no data, otherwise exactly two strings: the truncated
	 * join and the full join.
	 */
	private List<String> getMergeFieldResult(DynamicObjectCollection dataList, EarlyWarnContext context,
			String field, int msgCounts) {
		List<String> resultList = new ArrayList<>();
		if (null == dataList || dataList.isEmpty()) {
			dataList = context.getWarnDataList();
		}
		if (null == dataList || dataList.isEmpty()) {
			return resultList;
		}
		List<String> result = new ArrayList<>();
		List<String> allResult = new ArrayList<>();

		for (int i = 0; i < dataList.size(); i++) {
			// 此处data可能是表单，也可能是分录，以便对数据添加分录名称
			DynamicObject data = dataList.get(i);
			try {
				List<String> oneDataList = dataProcessing(null, field, data, null, context, null);
				// Rows before index msgCounts contribute all their values, while allResult takes
				// every row; a NoFieldError row adds its placeholder to both whatever its index.
				if (i < msgCounts) {
					result.addAll(oneDataList);
				}
				allResult.addAll(oneDataList);
			} catch (KDBizException e) {
				if ("NoFieldError".equalsIgnoreCase(e.getErrorCode().getCode())) {
					result.add("{" + field + "}");
					allResult.add("{" + field + "}");
				} else {
					throw e;
				}
			}
		}
		String dots = "";
		// With msgCounts 2 and rows giving "a", "b" and "c", result is "a，b..." and allResult
		// "a，b，c".
		if (result.size() < allResult.size()) {
			dots = "...";
		}
		// One row can yield many entry values, so the value list is also cut, e.g. a single row
		// giving a, b and c with msgCounts 2 becomes "a，b...".
		if (result.size() > msgCounts) {
			result.subList(msgCounts, result.size()).clear();
			dots = "...";
		}
		resultList.add(String.join("，", result) + dots);
		resultList.add(String.join("，", allResult));
		return resultList;
	}

	@Override
	public String getGroupMergeMessage(MergeMessageArgs mergeMessageArgs) {
		// 1.获取表头，表尾的信息优化处理内容
		List<String> headMessages = new ArrayList<>();
		List<String> endMessages = new ArrayList<>();
		StringTemplateParser parser = new StringTemplateParser();

		// 2.获取表体的列字段信息
		List<Map<String, List<String>>> tableFieldValue = new ArrayList<>();
		MessageContentFields fields = mergeMessageArgs.getContentFields();
		List<String> messageHeadFields = fields.getMessageHeadFields();
		List<String> messageEndFields = fields.getMessageEndFields();
		// When head or end fields are all context-level macros, or there are none, the text would
		// repeat for every row, so it is rendered once from the first row.
		boolean isContinueHead = !isOnlyContainCommonFields(messageHeadFields);
		boolean isContinueEnd = !isOnlyContainCommonFields(messageEndFields);

		MessageContent messageContent = mergeMessageArgs.getMessageContent();
		EarlyWarnContext context = mergeMessageArgs.getContext();

		// 当前部件可以使用的字符长度
		int remainingLength = MESSAGE_CONTENT_LIMIT;
		int messageHeadLength = 0;

		for (DynamicObject row : mergeMessageArgs.getCurrentData()) {
			// Shared by head and end for this row, so a field used in both is computed once.
			Map<String, String> macroMap = new HashMap<>();

			if (isContinueHead || CollectionUtils.isEmpty(headMessages)) {
				// 处理表头
				if (CollectionUtils.isNotEmpty(messageHeadFields)) {
					for (String headField : messageHeadFields) {

						if(macroMap.containsKey(headField)) {
							continue;
						}

						// Each value list is wrapped as "(v1，v2)" before substitution.
						macroMap.put(headField, convertToMessageString(getRowFieldValue(context, headField, row)));
					}
				}
				if (StringUtils.isNotBlank(messageContent.getMessageHead())) {
					String headContent = parser.parse(messageContent.getMessageHead(), macroMap::get);
					headMessages.add(headContent);
					// Head length plus one separator per line is reserved so the table is given
					// only the space left.
					messageHeadLength = messageHeadLength + headContent.length() + ROW_TAG_LENGTH;
				}
			}

			// 处理表体
			Map<String, List<String>> rowTableValue = new HashMap<>();
			List<String> messageTableFields = fields.getMessageTableFields();
			if (CollectionUtils.isNotEmpty(messageTableFields)) {
				for (String tableField : messageTableFields) {
					if(rowTableValue.containsKey(tableField)) {
						continue;
					}
					rowTableValue.put(tableField, getRowFieldValue(context, tableField, row));
				}
				if (MapUtils.isNotEmpty(rowTableValue)) {
					// Each table row also carries its primary key string under "pkid".
					rowTableValue.put("pkid", Collections.singletonList(row.getPkValue().toString()));
					tableFieldValue.add(rowTableValue);
				}
			}

			if (isContinueEnd || CollectionUtils.isEmpty(endMessages)) {
				// 处理表尾
				if (CollectionUtils.isNotEmpty(messageEndFields)) {
					for (String endField : messageEndFields) {
						if(macroMap.containsKey(endField)) {
							continue;
						}
						macroMap.put(endField, convertToMessageString(getRowFieldValue(context, endField, row)));
					}
				}
				if (StringUtils.isNotBlank(messageContent.getMessageEnd())) {
					endMessages.add(parser.parse(messageContent.getMessageEnd(), macroMap::get));
				}
			}
		}

		// 3.生成表格
		String tableMessage = "";
		List<MessageTableColumn> messageTable = messageContent.getTableColumns();

		// 计算表格可以使用的字符长度并创建Html表格
		remainingLength = remainingLength - messageHeadLength;
		if (CollectionUtils.isNotEmpty(messageTable) && remainingLength > 0) {
			tableMessage = new MessageTableBuilder(messageTable, tableFieldValue,
					context.getEarlyWarn().getDataSourceId(), remainingLength).build();
		}

		return buildMergeMessage(headMessages, tableMessage, endMessages);
	}

	/**
	 * Appends head, then table, then end; head is cut first, then the end text gets whatever space
	 * remains, with "..." marking a cut.
	 */
	private String buildMergeMessage(List<String> headMessages, String tableMessage, List<String> endMessages) {
		StringBuilder message = new StringBuilder();
		String messageHead = "";
		String messageEnd = "";

		// 这里判断是有表格 还是没有表格的情况
		// 如果有表格，需要外包一层p标签，如果没有表格则直接显示文字部分
		boolean isContainTable = StringUtils.isNotBlank(tableMessage);

		// 1.处理头部文本
		if (CollectionUtils.isNotEmpty(headMessages)) {
			// With a table, text parts are wrapped in <p> and lines joined by "</br>"; without
			// one, plain lines are joined by the line separator.
			if (isContainTable) {
				// 有表格的情况
				messageHead = "<p>" + String.join("</br>", headMessages) + "</p>";
			} else {
				messageHead = String.join(System.lineSeparator(), headMessages) + System.lineSeparator();
			}
		}
		message.append(messageHead);
		// If the head alone fills the budget, it is cut to the limit plus "..." and table and end
		// are dropped.
		if (MESSAGE_CONTENT_LIMIT - messageHead.length() <= 0) {
			// 在长度已经大于最大范围的情况下，头部已经占满，则直接返回该消息
			return message.substring(0, MESSAGE_CONTENT_LIMIT) + "...";
		}

		// 2.处理表格部分
		message.append(tableMessage);
		int remainingLength = MESSAGE_CONTENT_LIMIT - message.length();
		// When the table uses up the budget, the end text is dropped.
		if (remainingLength <= 0) {
			return message.toString();
		}

		// 3.处理表尾
		if (CollectionUtils.isNotEmpty(endMessages)) {
			if (isContainTable) {
				messageEnd = "<p>" + String.join("</br>", endMessages) + "</p>";
			} else {
				messageEnd = String.join(System.lineSeparator(), endMessages);
			}
		}
		// E.g. with 10 characters left and a 20-character end, the first 10 are kept and "..." is
		// appended.
		if (remainingLength < messageEnd.length()) {
			messageEnd = messageEnd.substring(0, remainingLength) + "...";
		}

		message.append(messageEnd);
		return message.toString();
	}

	/**
	 * Returns a list so entry fields can yield several values; context-level macros give one value
	 * and never read the row.
	 */
	private List<String> getRowFieldValue(EarlyWarnContext context, String field, DynamicObject row) {
		List<String> fieldValue = new ArrayList<>(2);
		if (StringUtils.equals(TOTAL_COUNT, field)) {
			Object value = context.getWarnDataList().size();
			fieldValue.add(StringUtil.toSafeString(value));
		} else if (StringUtils.equals(EARLY_WARN_NAME, field)) {
			fieldValue.add(context.getEarlyWarn().getName().toString());
		} else if (StringUtils.equals(EARLY_WARN_NUMBER, field)) {
			fieldValue.add(context.getEarlyWarn().getNumber());
		} else if (StringUtils.equals(WARN_SCHEDULE_NAME, field)) {
			fieldValue.add(context.getWarnSchedule().getName().toString());
		} else if (StringUtils.equals(WARN_SCHEDULE_NUMBER, field)) {
			fieldValue.add(context.getWarnSchedule().getNumber());
		}

		if (CollectionUtils.isNotEmpty(fieldValue)) {
			return fieldValue;
		}
		try {
			return dataProcessing(null, field, row, null, context, null);
		} catch (KDBizException e) {
			// A missing field returns "{field}" as its single value; other business errors
			// propagate.
			if ("NoFieldError".equalsIgnoreCase(e.getErrorCode().getCode())) {
				fieldValue.add("{" + field + "}");
				return fieldValue;
			} else {
				throw e;
			}
		}
	}

	private String convertToMessageString(List<String> fieldValue) {
		// E.g. ["a", "b"] gives "(a，b)" and an empty list gives "()".
		return "(" + String.join("，", fieldValue) + ")";
	}

	private boolean isOnlyContainCommonFields(List<String> fields) {
		boolean isOnlyContainCommonFields = true;
		// A null or empty list counts as only common fields, so head text without fields is
		// rendered once.
		if (CollectionUtils.isEmpty(fields)) {
			return isOnlyContainCommonFields;
		}
		for (String field : fields) {
			if (!commonFields.contains(field)) {
				isOnlyContainCommonFields = false;
				break;
			}
		}
		return isOnlyContainCommonFields;
	}

	private InteTimeZone getTimeZone() {
		if (timeZone == null) {
			// Resolved from the user of the current request on first use.
			timeZone = InteTimeZone.getUserTimeZone(RequestContext.getOrCreate().getCurrUserId());
		}
		return timeZone;
	}

	@Override
	public List<MulilangConfig> buildGroupMergeMulilangConfig(Map<MulilangConfig, MessageContentFields> muilangContentFieldMap, final DynamicObjectCollection list, List<String> titleFields, EarlyWarnContext context) {
		// Each language template is copied, and its group merge content and title are computed
		// from the same row list; output order follows the map's iteration order.
		List<MulilangConfig> mulilangConfigs = new ArrayList<>(muilangContentFieldMap.size());
		for (Map.Entry<MulilangConfig, MessageContentFields> entry : muilangContentFieldMap.entrySet()) {
			MulilangConfig mulilangConfigTemplate = entry.getKey();
			MulilangConfig mulilangConfig = mulilangConfigTemplate.copy();
			MergeMessageArgs mergeMessageArgs = new MergeMessageArgs(mulilangConfig.getMessageContent(), entry.getValue(),
					list, context);

			String groupMergeMessage = getGroupMergeMessage(mergeMessageArgs);
			mulilangConfig.setMergeContent(groupMergeMessage);
			// An empty list makes getMergeTitle fall back to the context's warn data list.
			String title = getMergeTitle(mulilangConfig.getTitle(), titleFields, list, context);
			mulilangConfig.setTitle(title);
			mulilangConfigs.add(mulilangConfig);
		}
		return mulilangConfigs;
	}

	@Override
	public List<MulilangConfig> buildMergeMulilangConfig(List<MulilangConfig> mulilangConfigs, List<String> fields, List<String> titleFields, EarlyWarnContext context) {
		List<MulilangConfig> newMulilangConfigs = new ArrayList<>(mulilangConfigs.size());
		for (MulilangConfig mulilangConfig : mulilangConfigs) {
			MulilangConfig newMulilangConfig = mulilangConfig.copy();
			// Content and title both come from the context's warn data list, since no row list is
			// passed here.
			String mergeMessage = getMergeMessage(newMulilangConfig.getMergeContent(), fields, context);
			newMulilangConfig.setMergeContent(mergeMessage);
			String title = getMergeTitle(newMulilangConfig.getTitle(), titleFields, null, context);
			newMulilangConfig.setTitle(title);
			newMulilangConfigs.add(newMulilangConfig);
		}
		return newMulilangConfigs;
	}

	@Override
	public boolean isExistMulilangConfig(EarlyWarnContext context, List<MulilangConfig> mulilangConfigTemplates) {
		// True whenever templates are supplied; the context is not consulted.
		if (CollectionUtils.isNotEmpty(mulilangConfigTemplates)) {
			return true;
		}
		return false;
	}

}
