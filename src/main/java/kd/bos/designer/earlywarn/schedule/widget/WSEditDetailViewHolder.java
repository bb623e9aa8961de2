/*
 * Binds a warn schedule's basic-information panel to a form data model, loading values from
 * WarnScheduleMetadata in init and writing them back in assemble. init stores the leaf version of
 * the early-warn object, while assemble saves its master id, so the form works on a leaf and the
 * metadata keeps the root. The monitor period is kept twice: the model holds only its description
 * text, and the page cache holds the full period map as JSON. checkData is meant to run before
 * assemble, because assemble reads the early-warn value without a null check.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.schedule.bo.WSPeriodBo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.earlywarn.WarnScheduleMetaServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;

/**
 * @description: 监控方案基本信息面板持有者
 */
public class WSEditDetailViewHolder {

    public static final String EARLY_WARN = "early_warn";

    private static final String BIZ_APP = "biz_app";

    public static final String MONITOR_PERIOD = "monitor_period";

    private static final String ID = "id";

    private static final String NUMBER = "number";

    private static final String NAME = "name";

    private static final String ENABLE = "enable";

    private static final String BY_ENTRY = "byentry";

    private static final String DISABLE_INTEGRITY = "disableintegrity";

    private static final String WARN_EARLY_WARN = "warn_earlywarn";

    private static final String MASTER_ID = "master_id";

    private static final String LEAF = "leaf";

    /**
     * Page-cache key for the period JSON. It has the same text as MONITOR_PERIOD, but it names an
     * entry in the page cache rather than a model field, so the two do not collide.
     */
    private static final String CACHE_MONITOR_PERIOD = "monitor_period";

    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    private static final String LANG_COMBO = "langcombo";

    /**
     * The view, model and cache come from the owning form, and this holder reads and writes all
     * three in place.
     */
    private IFormView view;

    private IDataModel model;

    private IPageCache cache;

    public WSEditDetailViewHolder(IFormView view, IDataModel model, IPageCache cache) {
        this.view = view;
        this.model = model;
        this.cache = cache;
    }

    /**
     * 初始化模型
     *
     * @param meta
     */
    public void init(WarnScheduleMetadata meta) {
        WarnSchedule schedule = meta.getWarnSchedule();
        // Fields are set one by one from the metadata and its WarnSchedule; the early-warn id is
        // first resolved to its leaf version, so the form shows the leaf record.
        model.setValue(ID, meta.getId());
        model.setValue(EARLY_WARN, getLeafEarlyWarn(schedule.getEarlyWarnId()));
        model.setValue(BIZ_APP, schedule.getBizAppId());
        model.setValue(NUMBER, meta.getNumber());
        model.setValue(NAME, meta.getName());
        model.setValue(ENABLE, schedule.isEnable());
        model.setValue(BY_ENTRY, schedule.isByEntry());
        model.setValue(DISABLE_INTEGRITY, schedule.isDisableIntegrity());
        // The language combo is filled last, after the model values are loaded.
        setLangCombo();
    }

    /**
     * 用当前启用的语言填充语言下拉框，并默认选中当前语言
     */
    private void setLangCombo(){
        List<EnabledLang> enabledLangs = InteServiceHelper.getMultiLangEnabledLang();
        List<ComboItem> langItems = new ArrayList<>(10);
        // Each enabled language becomes one item, with its number as the value and its name as the
        // caption.
        for (EnabledLang enabledLang : enabledLangs) {
            ComboItem langItem = new ComboItem();
            langItem.setValue(enabledLang.getNumber());
            langItem.setCaption(new LocaleString(enabledLang.getName()));
            langItems.add(langItem);
        }
        ComboEdit langcombo= view.getControl(LANG_COMBO);
        langcombo.setComboItems(langItems);
        // Selects the current language by its string form, which must match one of the item values
        // built above to show as selected.
        model.setValue(LANG_COMBO, Lang.get().toString());
    }

    /**
     * 查找最底层的预警对象
     */
    private String getLeafEarlyWarn(String id) {
        // A blank id gives an empty string, with no query made.
        if (StringUtils.isBlank(id)) {
            return "";
        }
        DynamicObject curData = QueryServiceHelper
                .queryOne(WARN_EARLY_WARN, this.getSelectFields(), new QFilter(ID, "=", id).toArray());
        // A missing record also returns the original id unchanged, so a dangling id is passed
        // through as it is.
        if (null == curData || curData.getBoolean(LEAF)) {
            // 如果未找到当前对象，或者当前对象就是叶子节点，则直接返回id
            return id;
        } else {
            // 如果当前节点不是叶子节点，那么就找对应的叶子节点
            QFilter leafQFilter = new QFilter(LEAF, "=", true);
            // Finds the leaf sharing this record's master_id; for example, id A with master_id M
            // and leaf false resolves to the id of the row where master_id is M and leaf is true.
            QFilter masterIdQFilter = new QFilter(MASTER_ID, "=", curData.getString(MASTER_ID));
            curData = QueryServiceHelper
                    .queryOne(WARN_EARLY_WARN, this.getSelectFields(), new QFilter[]{masterIdQFilter, leafQFilter});
            return curData.getString(ID);
        }
    }

    private String getSelectFields() {
        // The three columns the leaf lookup needs: id, master_id and leaf.
        return ID + "," + MASTER_ID + "," + LEAF;
    }

    /**
     * 获取当前方案ID
     */
    public String getId() {
        return StringKit.toSafeString(model.getValue(ID));
    }

    /**
     * 切换预警对象
     *
     * @param earlyWarn 预警对象
     */
    public void changeEarlyWarn(DynamicObject earlyWarn) {
        if (earlyWarn == null) {
            return;
        }
        DynamicObject bizApp = earlyWarn == null ? null : earlyWarn.getDynamicObject("biz_app_id");
        // Only the business app follows the chosen early-warn object; a null earlyWarn leaves the
        // current app untouched.
        model.setValue(BIZ_APP, bizApp);
    }

    /**
     * 切换监控周期
     *
     * @param period 监控周期
     */
    public void changeMonitorPeriod(Map<String, Object> period) {
        WSPeriodBo periodBo = new WSPeriodBo(period);
        // The model gets the readable description from WSPeriodBo, and the cache keeps the raw map
        // so getMonitorPeriod can rebuild the full object later.
        model.setValue(MONITOR_PERIOD, periodBo.getDescription());
        String json = JSONObject.toJSONString(period);
        cache.put(CACHE_MONITOR_PERIOD, json);
    }

    /**
     * 获取监控周期
     */
    public WSPeriodBo getMonitorPeriod() {
        String json = cache.get(CACHE_MONITOR_PERIOD);
        // Without a cached period, a default WSPeriodBo is returned rather than null.
        if (StringKit.isBlank(json)) {
            return new WSPeriodBo();
        }
        JSONObject obj = JSONObject.parseObject(json);
        return new WSPeriodBo(obj);
    }

    /**
     * 获取数据源编码
     */
    public String getDataSource() {
        DynamicObject earlyWarn = (DynamicObject) model.getValue(EARLY_WARN);
        DynamicObject dataSource = earlyWarn == null ? null : earlyWarn.getDynamicObject("data_source");
        // Returns an empty string when either the early-warn object or its data source is missing.
        return dataSource == null ? "" : dataSource.getString(NUMBER);
    }

    /**
     * 检查数据完整性
     */
    public boolean checkData() {
        // 检查编码
        String number = this.getNumber();
        // Checks run in a fixed order, and the first failure shows one tip and returns false, so
        // at most one message appears per call.
        if (StringKit.isBlank(number)) {
            view.showTipNotification(ResManager
                    .loadKDString("请输入监控方案编码。", "WSEditDetailViewHolder_0", BOS_DESIGNER_PLUGIN));
            return false;
        }
        // 检查新输入的编码是否已经使用
        String id = this.getId();
        String tId = WarnScheduleMetaServiceHelper.getIdByNumber(number);
        // A number that is already used only fails when it belongs to a different schedule;
        // re-saving a schedule under its own number passes because tId equals id.
        if (StringKit.isNotBlank(tId) && !StringKit.equals(id, tId)) {
            view.showTipNotification(ResManager
                    .loadKDString("该编码已被其他监控方案使用。", "WSEditDetailViewHolder_1", BOS_DESIGNER_PLUGIN));
            return false;
        }
        // 检查名称
        LocaleString name = this.getName();
        if (null == name || name.isEmpty()) {
            view.showTipNotification(ResManager
                    .loadKDString("请设置监控方案的名称。", "WSEditDetailViewHolder_2", BOS_DESIGNER_PLUGIN));
            return false;
        }
        // 检查预警对象
        if (StringKit.isBlank(this.getEarlyWarn())) {
            view.showTipNotification(ResManager
                    .loadKDString("请选择监控方案对应的业务预警对象。", "WSEditDetailViewHolder_3", BOS_DESIGNER_PLUGIN));
            return false;
        }
        // 检查业务应用
        if (StringKit.isBlank(this.getBizAppId())) {
            view.showTipNotification(ResManager
                    .loadKDString("请选择监控方案属业务应用。", "WSEditDetailViewHolder_4", BOS_DESIGNER_PLUGIN));
            return false;
        }
        return true;
    }

    public void assemble(WarnScheduleMetadata meta) {
        String id = this.getId();
        // The same id is written as id, master id and inherit path.
        meta.setId(id);
        meta.setMasterId(id);
        meta.setInheritPath(id);
        meta.setNumber(this.getNumber());
        // 设置名称
        meta.setName(this.getName());

        WarnSchedule schedule = meta.getWarnSchedule();
        // Saves the root id rather than the leaf id shown in the form, which reverses the lookup
        // done in init.
        schedule.setEarlyWarnId(this.getRootEarlyWarn());
        schedule.setBizAppId(this.getBizAppId());
        schedule.setEnable(this.isEnable());
        schedule.setByEntry(this.isByEntry());
        schedule.setDisableIntegrity(this.isDisableIntegrity());
    }

    private String getNumber() {
        return StringKit.toSafeString(model.getValue(NUMBER));
    }

    private LocaleString getName() {
        // Copies every language entry into a plain map and builds a new LocaleString from it; an
        // unset name gives null, which checkData rejects.
        OrmLocaleValue value = (OrmLocaleValue) model.getValue(NAME);
        if (null == value) {
            return null;
        }
        Map<String, String> dataMap = new HashMap<>(16);
        for (Map.Entry<String, String> entry : value.entrySet()) {
            dataMap.put(entry.getKey(), entry.getValue());
        }
        return LocaleString.fromMap(dataMap);
    }

    public String getEarlyWarn() {
        DynamicObject obj = (DynamicObject) model.getValue(EARLY_WARN);
        return obj == null ? "" : obj.getString(ID);
    }

    private String getRootEarlyWarn() {
        DynamicObject obj = (DynamicObject) model.getValue(EARLY_WARN);
        // Uses master_id when it is present and falls back to the record's own id otherwise; for
        // example, master_id M gives M. This read assumes an early-warn value is set.
        String masterId = obj.getString(MASTER_ID);
        return StringUtils.isBlank(masterId) ? obj.getString(ID) : masterId;
    }

    public String getBizAppId() {
        DynamicObject obj = (DynamicObject) model.getValue(BIZ_APP);
        return obj == null ? "" : obj.getString(ID);
    }

    public String getMonitorPeriodFormPage() {
        // Returns the stored description text, not the period itself, and an empty string when
        // nothing is set.
        String monitorPeriod = (String) model.getValue(MONITOR_PERIOD);
        return monitorPeriod == null ? "" : monitorPeriod;
    }

    private boolean isEnable() {
        Boolean enable = (Boolean) model.getValue(ENABLE);
        // An unset checkbox counts as false; the two methods below apply the same rule.
        return enable == null ? false : enable;
    }

    private boolean isByEntry() {
        Boolean byEntry = (Boolean) model.getValue(BY_ENTRY);
        return byEntry == null ? false : byEntry;
    }

    private boolean isDisableIntegrity() {
        Boolean disableIntegrity = (Boolean) model.getValue(DISABLE_INTEGRITY);
        return disableIntegrity == null ? false : disableIntegrity;
    }
}
