/*
 * Edits the condition part of a warning schedule: it either shows a custom condition form in a
 * container, or shows the common filter grid and the formula expression tab. `init` loads a saved
 * schedule and `changeEarlyWarn` reloads for a newly picked warning; both go through
 * `initCustomForm`, `initGridFilter` and `initExpressionCondition` in that order. `checkData`
 * validates filter rows, the expression and the custom form input. `assemble` writes a freshly
 * built `WarnCondition` back into the schedule. The page cache entry holding the custom form page
 * id is shared state: `initCustomForm` sets or removes it, and `checkData` and `assemble` call the
 * remote custom-form service only while it is present.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.warn.EarlyWarnCache;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warnschedule.FormulaCondition;
import kd.bos.entity.earlywarn.warnschedule.WarnCondition;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.filter.CompareInputType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.FormulaException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnReader;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.mservice.earlywarn.ConditionCheckResult;
import kd.bos.param.impl.ParameterReaderServiceImpl;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 说明: 提供了设置修改条件中自定义表单相关的方法
 */
public class WSEditConditionViewHolder {
    /**
     * Resource project passed to every `ResManager.loadKDString` call here, so localized texts
     * resolve against it.
     */
    public static final String BOS_EARLYWARN = "bos-earlywarn";
    /**
     * Control key of the container that hosts the custom condition form; visible only while a
     * custom form id is set.
     */
    public static final String CUSTOM_FORM_CONTAINER = "container_custom_form";
    /**
     * Page cache key for the page id of the shown custom form; the remote service uses that id to
     * find the child page.
     */
    private static final String CUSTOM_FORM_PAGE_ID = "custom_form_page_id";
    /**
     * Control key of the `FilterGrid`, shown only when no custom form is configured.
     */
    private static final String COMMON_FILTER = "common_filter";
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
    private static final String DEFAULT_CONDITION = "default_condition";

    /**
     * Tree view listing the data source's fields for building expressions.
     */
    private static final String TREE_VIEW = "tv_fields";
    private static final String EXPRESSION = "fexpression";
    private static final String TRANSLATION = "ftranexpr";

    private static final String ISUSEAPPEXT = "isuseappext_earlywarn";//为true时按业务应用调用过滤列服务

    private static Log logger = LogFactory.getLog(WSEditConditionViewHolder.class);

    /**
     * View and page cache come from the owning form and are used for every control lookup and
     * cached value.
     */
    private IFormView view;
    private IPageCache cache;

    public WSEditConditionViewHolder(IFormView view, IPageCache cache){
        this.view = view;
        this.cache = cache;
    }

    /**
     * Loads saved state into the view. When the warning id is blank or unknown, `warnElement`
     * stays null, so the filter grid is left unconfigured and only saved formula values are shown.
     */
    public void init(WarnScheduleMetadata meta, CloseCallBack customConditionFormCallback){
        String earlyWarnId = meta.getWarnSchedule().getEarlyWarnId();
        String customFormId = "";

        EarlyWarnElement warnElement = null;
        if(StringKit.isNotBlank(earlyWarnId) && EarlyWarnReader.idExists(earlyWarnId)){
            warnElement = EarlyWarnCache.load(earlyWarnId);
            customFormId = warnElement == null ? "" : warnElement.getConditionFormId();
        }

        WarnCondition condition = meta.getWarnSchedule().getWarnCondition();
        // A schedule without a condition is treated as an empty one, so the getters below work on
        // an object instead of null.
        condition = condition == null ? new WarnCondition() : condition;

        String customDataJson = condition.getCustomDataJson();
        // The saved custom form data becomes the custom params of the custom form; blank JSON
        // gives an empty map.
        Map<String, Object> customDataMap = StringKit.isBlank(customDataJson) ? new HashMap<>() : SerializationUtils.fromJsonString(customDataJson, Map.class);

        initCustomForm(customFormId, customDataMap, customConditionFormCallback);
        initGridFilter(warnElement, meta.getBizappId());
        initExpressionCondition(warnElement, condition);
    }

    /**
     * A blank form id means no custom form: the filter and expression tabs are shown and the
     * cached page id is dropped, which makes `checkData` and `assemble` skip the remote
     * custom-form calls.
     */
    private void initCustomForm(String customFormId, Map<String, Object> customDataMap, CloseCallBack customCallBack) {
        if(StringKit.isBlank(customFormId)){
            view.setVisible(false, new String[]{CUSTOM_FORM_CONTAINER});
            view.setVisible(true, new String[]{COMMON_FILTER});
            view.setVisible(true, new String[]{"tab_advanced_condition"});
            cache.remove(CUSTOM_FORM_PAGE_ID);
            return;
        }
        view.setVisible(true, new String[]{CUSTOM_FORM_CONTAINER});

        //隐藏过滤器、表达式
        view.setVisible(false, new String[]{COMMON_FILTER});
        view.setVisible(false, new String[]{"tab_advanced_condition"});

        //显示客户自定义表单
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(CUSTOM_FORM_CONTAINER);
        formShowParameter.setFormId(customFormId);
        formShowParameter.setParentFormId(view.getFormShowParameter().getParentFormId());
        formShowParameter.setCustomParams(customDataMap);
        formShowParameter.setCloseCallBack(customCallBack);

        // The page id is read before `showForm` and cached, so later calls can reach the child
        // page by id.
        String pageId = formShowParameter.getPageId();
        cache.put(CUSTOM_FORM_PAGE_ID, pageId);

        view.showForm(formShowParameter);
    }

    /**
     * Fills the filter grid's columns for the warning's data source entity. Columns come from the
     * remote `EarlyWarnService.getCommonFilterColumns`, called on the entity's app, or on the
     * business app when the custom parameter is true. Any exception is logged and leaves the
     * column list empty.
     */
    private void initGridFilter(EarlyWarnElement earlyWarn, String bizAppId) {
        String earlyWarnId = earlyWarn == null ? "" : earlyWarn.getId();
        String entityNumber = earlyWarn == null ? "" : earlyWarn.getDataSourceId();
        String tEntityNumber ="";
        List<Map<String, Object>> cols = new ArrayList<>();
        MainEntityType mainEntityType =null;

        if (StringKit.isNotBlank(entityNumber) && StringKit.isNotBlank(bizAppId)) {
            try {
                mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                tEntityNumber = mainEntityType.getName();
                boolean isUseExt = false;
                ParameterReaderServiceImpl service = new ParameterReaderServiceImpl();
                Set<String> set = new HashSet<>(1);
                set.add(ISUSEAPPEXT);
                CustomParam customParam = new CustomParam(set);
                // `Boolean.parseBoolean` treats any value other than case-insensitive "true" as
                // false, so a missing or odd parameter keeps the entity's own app.
                Map<String, String> map = service.loadCustomParameterFromCache(customParam);
                if(map!=null && map.get(ISUSEAPPEXT) !=null) {
                    isUseExt = Boolean.parseBoolean(map.get(ISUSEAPPEXT));
                }
                String appNumber = mainEntityType.getAppId();
                if (isUseExt) {
                    appNumber= BizAppServiceHelp.getAppNumByAppId(bizAppId);
                }

                cols = (List<Map<String, Object>>)DispatchServiceHelper.invokeBOSService(appNumber, "EarlyWarnService", "getCommonFilterColumns", new Object[]{earlyWarnId, entityNumber});
            } catch (Exception e) {
                logger.error(e);
            }
        }

        cols = cols == null ? new ArrayList<>() : cols;

        // Reached with a null type when the entity number or biz app id is blank, or when the type
        // lookup failed; the grid is then left as it was.
        if(mainEntityType ==null){
            logger.warn("mainEntityType is null ,entityNumber = " + entityNumber);
            return;
        }

        List<CompareType> customCompareTypeList = buildCustomCompareTypeList();
        FilterGrid filterGrid = view.getControl(COMMON_FILTER);
        GetFilterFieldsParameter getFilterFieldsParameter=new GetFilterFieldsParameter(mainEntityType);

        // Only date and datetime columns with a String field name get the three custom compare
        // types. They are registered on the parameter, so `createFilterColumns` lists them, and on
        // the grid itself.
        for (Map<String, Object> col : cols) {
            if (!("datetime".equals(col.get("type")) || "date".equals(col.get("type"))) || !(col.get("fieldName") instanceof String)) {
                continue;
            }

            String fieldName = (String) col.get("fieldName");

            //设置自定义比较类型
            getFilterFieldsParameter.addCustomCompareTypes(fieldName, customCompareTypeList);
            filterGrid.addCustomCompareTypes(fieldName, customCompareTypeList);
        }
        List<Map<String, Object>> filterColumns = EntityTypeUtil
                .createFilterColumns(getFilterFieldsParameter);
        // The grid's entity number also acts as the flag `checkData` uses to decide whether grid
        // rows are validated.
        filterGrid.setEntityNumber(tEntityNumber);

        trySortCustomCompareType(filterColumns);

        filterGrid.setFilterColumns(filterColumns);
    }

    //调整比较类型的显示顺序，把N天后、后N天、后第N天三个自定义比较类型移到NDAYSBEFORE比较类型之前
    private void trySortCustomCompareType(List<Map<String, Object>> filterColumns) {
        try {
            for (Map<String, Object> filterColumn : filterColumns) {
                // The `instanceof ArrayList` test guards the unchecked cast below and the in-place
                // `remove`/`addAll`.
                if (!("datetime".equals(filterColumn.get("type")) || "date".equals(filterColumn.get("type"))) || !(filterColumn.get("compareTypes") instanceof ArrayList)) {
                    continue;
                }

                List<CompareTypeDto> compareTypes = (List<CompareTypeDto>) filterColumn.get("compareTypes");

                List<CompareTypeDto> customCompareTypeList = new ArrayList<>(3);
                List<Integer> customCompareTypeIndexList = new ArrayList<>(3);

                for (int i = 0; i < compareTypes.size(); i++) {
                    CompareTypeDto compareType = compareTypes.get(i);
                    if(isCustomCompareType(compareType.getId())){
                        customCompareTypeList.add(compareType);
                        customCompareTypeIndexList.add(i);
                    }

                    if(customCompareTypeList.size() == 3){
                        break;
                    }
                }

                if(customCompareTypeList.size() == 3) {

                    // Indexes are removed largest first, so earlier positions do not shift while
                    // later ones are deleted.
                    Collections.sort(customCompareTypeIndexList, Collections.reverseOrder());
                    for (Integer index : customCompareTypeIndexList) {
                        compareTypes.remove((int) index);
                    }

                    for (int i = 0; i < compareTypes.size(); i++) {
                        CompareTypeDto compareType = compareTypes.get(i);
                        if(CompareTypeEnum.NDAYSBEFORE.getId().equals(compareType.getId())){
                            compareTypes.addAll(i, customCompareTypeList);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.warn(e);
        }
    }

    //构建自定义比较类型
    private List<CompareType> buildCustomCompareTypeList() {
        String afterNDaysString =ResManager.loadKDString("N天后", "WSEditConditionViewHolder_4", BOS_EARLYWARN, new Object[0]);
        String nDaysAfterString = ResManager.loadKDString("后N天", "WSEditConditionViewHolder_5", BOS_EARLYWARN, new Object[0]);
        String atNDaysAfterString = ResManager.loadKDString("后第N天", "WSEditConditionViewHolder_6", BOS_EARLYWARN, new Object[0]);

        CompareType afterNDays = CompareType.createContant("earlywarn_afterNDays", new LocaleString(afterNDaysString),
                "", true, CompareInputType.INTEGER);

        CompareType nDaysAfter = CompareType.createContant("earlywarn_nDaysAfter", new LocaleString(nDaysAfterString),
                "", true, CompareInputType.INTEGER);

        CompareType atNDaysAfter = CompareType.createContant("earlywarn_atNDaysAfter", new LocaleString(atNDaysAfterString),
                "", true, CompareInputType.INTEGER);

        List<CompareType> customCompareTypeList = new ArrayList<>(3);
        customCompareTypeList.add(afterNDays);
        customCompareTypeList.add(nDaysAfter);
        customCompareTypeList.add(atNDaysAfter);
        return customCompareTypeList;
    }

    /**
     * Shows the saved formula fields if there are any. When the warning has a data source, it
     * rebuilds the field tree for the main entity only, without child or parent entities and with
     * entry keys prefixed. The tree and the entity number are also cached under "treenodes" and
     * "entitynumber".
     */
    private void initExpressionCondition(EarlyWarnElement warnElement, WarnCondition warnCondition) {
        FormulaCondition formulaCondition = warnCondition.getFormulaCondition();
        if (null != formulaCondition) {
            view.getModel().setValue(EXPRESSION, formulaCondition.getExpression());
            view.getModel().setValue(TRANSLATION, formulaCondition.getTranslation());
            view.getModel().setValue("fdescription", formulaCondition.getDescription());
        }

        if(null == warnElement) {
            return;
        }

        String dataSource = warnElement.getDataSourceId();
        if (StringUtils.isBlank(dataSource)) {
            return;
        }

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(dataSource);
        Set<String> selectedEntity = new HashSet<>();
        selectedEntity.add(mainEntityType.getName());
        PropTreeBuildOption propTreeBuildOption = new PropTreeBuildOption(selectedEntity, (IDataEntityProperty) null);
        propTreeBuildOption.setCurrentEntity(mainEntityType.getName());
        propTreeBuildOption.setIncludeChildEntity(false);
        propTreeBuildOption.setIncludeParentEntity(false);
        propTreeBuildOption.setIncludeEntryEntityAsKeyPrefix(true);
        // 构造树
        TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(mainEntityType, propTreeBuildOption);
        TreeView treeView = view.getControl(TREE_VIEW);
        // Old nodes are removed first, so switching warnings does not leave the previous entity's
        // fields in the tree.
        treeView.deleteAllNodes();
        treeView.addNode(treeNode);
        cache.put("treenodes", SerializationUtils.toJsonString(treeNode));
        cache.put("entitynumber", dataSource);
    }

    /**
     * A null condition leaves the grid's current value untouched.
     */
    public void initFilterGridData( FilterCondition filterCondition) {
        FilterGrid filterGrid = view.getControl(COMMON_FILTER);
        if (filterCondition != null) {
            filterGrid.SetValue(filterCondition);
        }
    }

    /**
     * A blank number yields no metadata, so the view falls back to the no-custom-form layout and
     * the grid is not reconfigured. The custom form always starts with empty data because nothing
     * was saved for the new warning.
     */
    public void changeEarlyWarn(String earlyWarnNumber, CloseCallBack callback) {
        EarlyWarnMetadata meta = StringKit.isBlank(earlyWarnNumber) ? null : EarlyWarnMetaServicHelper.loadMetaByNumber(earlyWarnNumber, true);

        //重新加载自定义过滤
        EarlyWarnElement warnElement = meta == null ? null : meta.getWarnElement();
        String customFormId = warnElement == null ? "" : warnElement.getConditionFormId();
        Map<String, Object> customDataMap = new HashMap<>();
        initCustomForm(customFormId, customDataMap, callback);

        //重新加载过滤器
        String bizAppId = meta == null ? "" : meta.getBizappId();
        initGridFilter(warnElement, bizAppId);

        //重新加载表达式条件
        initExpressionCondition(warnElement, new WarnCondition());

        //清除已经设置的值
        FilterGrid filterGrid = view.getControl(COMMON_FILTER);
        // The previous warning's filter rows and formula values are cleared explicitly after the
        // reload, since they refer to the old entity's fields.
        filterGrid.SetValue(new ArrayList<>());
        filterGrid.bindData(null);

        view.getModel().setValue(EXPRESSION, "");
        view.getModel().setValue(TRANSLATION, "");
        view.getModel().setValue("fdescription", "");
    }

    /**
     * Returns false at the first failure, after showing a notification. Filter rows and the
     * expression are checked only when the grid has an entity number. The custom form is checked
     * remotely only when both the biz app id and the cached page id are set, and otherwise passes.
     */
    public boolean checkData(String bizAppId) {

        FilterGrid filterGrid = view.getControl(COMMON_FILTER);
        String entityNumber = filterGrid.getEntityNumber();
        if (StringUtils.isNotBlank(entityNumber)) {

            // 校验过滤器
            FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
            FilterCondition filterCondition = filterGridState.getFilterCondition();
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(filterGrid.getEntityNumber());
            List<SimpleFilterRow> filterRowList = filterCondition.getFilterRow();
            for (SimpleFilterRow filterRow : filterRowList) {

                // The custom compare value is checked before field existence, so a bad N is
                // reported even on a valid field.
                if(!checkCustomCompareValue(filterRow)){
                    return false;
                }

                FilterField filterField = FilterBuilder.getFilterField(mainEntityType, filterRow.getFieldName());
                if (filterField == null) {
                    // The message names the entity, the missing field and a fixed error code.
                    view.showErrorNotification(String.format(ResManager.loadKDString("实体%1$s不存在字段%2$s，错误代码: %3$s。", "WSEditConditionViewHolder_2", BOS_EARLYWARN, new Object[0]), mainEntityType.getName(), filterRow.getFieldName(), "FIELDNOTEXISTS000023"));
                    return false;
                }
            }

            //检测表达式语法是否正确
            if (!checkExpression()) {
                return false;
            }
        }

        //校验自定义表单输入
        String pageId = cache.get(CUSTOM_FORM_PAGE_ID);
        if (StringUtils.isBlank(bizAppId) || StringUtils.isBlank(pageId)) {
            return true;
        }
        String appNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
        ConditionCheckResult checkInfo = (ConditionCheckResult) DispatchServiceHelper.invokeBOSService(appNumber, "WarnScheduleFormService", "checkCustomConditionParams", new Object[]{pageId});
        // The remote result decides the outcome; on failure its message is shown as a tip.
        if (!checkInfo.isSuccess()) {
            view.showTipNotification(checkInfo.getMessage());
        }

        return checkInfo.isSuccess();
    }

    /**
     * Non-custom compare types always pass. For the three custom ones, every value must be neither
     * blank nor "0", so N = 0 is rejected like an empty value.
     */
    private boolean checkCustomCompareValue(SimpleFilterRow filterRow){
        String compareType = filterRow.getCompareType();
        if(!isCustomCompareType(compareType)){
            return true;
        }

        for (FilterValue filterValue : filterRow.getValue()) {
            if("0".equals(filterValue.getValue()) || StringUtils.isBlank(filterValue.getValue())){
                view.showErrorNotification(ResManager.loadKDString("N天后、后N天、后第N天作为条件，值不允许为空。", "WSEditConditionViewHolder_7", BOS_EARLYWARN, new Object[0]));
                return false;
            }
        }

        return true;
    }

    /**
     * These ids must stay in step with those created in `buildCustomCompareTypeList`.
     */
    private boolean isCustomCompareType(String compareType){
        return "earlywarn_afterNDays".equals(compareType) ||
                "earlywarn_nDaysAfter".equals(compareType) ||
                "earlywarn_atNDaysAfter".equals(compareType);
    }

    /**
     * A blank expression is valid. Otherwise variable extraction and parsing must both succeed.
     * For a `FormulaException`, the cause's message is preferred, one trailing period is cut and
     * newlines are removed before it is placed into the localized text; for example, "Bad token."
     * becomes "Bad token". Any other exception shows a generic message.
     */
    private boolean checkExpression() {
        Object formula = view.getModel().getValue(EXPRESSION);
        if (StringUtils.isBlank(formula)) {
            return true;
        }
        try {
            FormulaEngine.extractVariables((String)formula);
            FormulaEngine.parseFormula((String)formula);
            return true;
        } catch (FormulaException formulaExp) {
            String tranError = formulaExp.getCause() != null ? formulaExp.getCause().getMessage() : formulaExp.getMessage();
            if (tranError.lastIndexOf('.') == tranError.length() - 1) {
                tranError = tranError.substring(0, tranError.length() - 1);
            }

            view.showErrorNotification(String.format(ResManager.loadKDString("表达式语法错误：%s，请检查表达式。", "WSEditConditionViewHolder_1", BOS_EARLYWARN, new Object[0]), tranError.replaceAll("\n", "")));
            return false;
        } catch (Exception exp) {
            String message = ResManager.loadKDString("表达式语法错误，请检查表达式。", "WSEditConditionViewHolder_0", BOS_EARLYWARN, new Object[0]);
            view.showErrorNotification(message);
            return false;
        }
    }

    /**
     * Replaces the schedule's whole condition with a new one built from the current view, so
     * nothing from the previously saved condition survives. The biz app id here is read from the
     * `WarnSchedule`, while `init` reads it from the metadata.
     */
    public void assemble(WarnScheduleMetadata meta) {
        WarnCondition warnCondition = new WarnCondition();

        //绑定客户自定义表单输入
        String pageId = cache.get(CUSTOM_FORM_PAGE_ID);
        Map<String, Object> customDataMap = new HashMap<>();

        String bizAppId = meta.getWarnSchedule().getBizAppId();
        // Custom form data is fetched remotely only while a custom form page is cached; a null
        // reply is stored as an empty map.
        if (StringKit.isNotBlank(pageId) && StringKit.isNotBlank(bizAppId)) {
            String appNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
            customDataMap = (Map<String, Object>)DispatchServiceHelper.invokeBOSService(appNumber, "WarnScheduleFormService", "getCustomConditionParams", new Object[]{pageId});
        }
        customDataMap = null == customDataMap ? new HashMap<>() : customDataMap;
        String customDataJson = SerializationUtils.toJsonString(customDataMap);
        warnCondition.setCustomDataJson(customDataJson);

        // 过滤条件填充
        FilterGrid filterGrid = view.getControl(COMMON_FILTER);
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        // The filter condition is taken as the grid currently holds it; `checkData` is where it
        // gets validated.
        FilterCondition filterCondition = filterGridState.getFilterCondition();
        warnCondition.setFilterCondition(filterCondition);

        FormulaCondition formulaCondition = new FormulaCondition();
        formulaCondition.setExpression((String) view.getModel().getValue(EXPRESSION));
        formulaCondition.setTranslation((String) view.getModel().getValue(TRANSLATION));
        formulaCondition.setDescription((String) view.getModel().getValue("fdescription"));

        warnCondition.setFormulaCondition(formulaCondition);

        WarnSchedule schedule = meta.getWarnSchedule();
        schedule.setWarnCondition(warnCondition);
    }
}
