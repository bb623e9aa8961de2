/*
 * The definition of an early-warn object: its data source (an entity number) and custom condition
 * form, and the plugins registered for data source, write-out, message compiling, message handling
 * and custom receivers. The plugin lists are never null. An enabled plugin is instantiated by its
 * class name each time it is asked for; these derived values are kept out of the stored JSON.
 */
package kd.bos.entity.earlywarn.warn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 预警对象
 *
 */
public class EarlyWarnElement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Resource project name passed to ResManager.loadKDString for the plugin error messages.
     */
    private static final String BOS_EARLYWARN = "bos-earlywarn";

    /**
     * 单据的单据编号字段，有此字段的数据源按单据处理
     */
    private static final String BILL_NO = "billno";

    private String id;

    private String number;

    private LocaleString name;

    /**
     * 数据源（实体编码）
     */
    private String dataSourceId;

    /**
     * 自定义条件表单
     */
    private String conditionFormId;

    /**
     * Each plugin list starts empty and its setter turns null into a new empty list, so the loops
     * below iterate without a null check; a non-null list is kept as the same reference, so later
     * changes to it show here.
     */
    private List<EWPlugin> dataSources = new ArrayList<>();

    private List<EWPlugin> writeOuts = new ArrayList<>();

    private List<EWPlugin> messageCompilers = new ArrayList<>();

    private List<EWPlugin> messageHandlers = new ArrayList<>();

    private List<EWPlugin> customReceivers = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public String getConditionFormId() {
        return conditionFormId;
    }

    public void setConditionFormId(String conditionFormId) {
        this.conditionFormId = conditionFormId;
    }

    public List<EWPlugin> getDataSources() {
        return dataSources;
    }

    public void setDataSources(List<EWPlugin> dataSources) {
        this.dataSources = dataSources == null ? new ArrayList<>() : dataSources;
    }

    public List<EWPlugin> getWriteOuts() {
        return writeOuts;
    }

    public void setWriteOuts(List<EWPlugin> writeOuts) {
        this.writeOuts = writeOuts == null ? new ArrayList<>() : writeOuts;
    }

    public List<EWPlugin> getMessageCompilers() {
        return messageCompilers;
    }

    public void setMessageCompilers(List<EWPlugin> messageCompilers) {
        this.messageCompilers = messageCompilers == null ? new ArrayList<>() : messageCompilers;
    }

    public List<EWPlugin> getMessageHandlers() {
        return messageHandlers;
    }

    public void setMessageHandlers(List<EWPlugin> messageHandlers) {
        this.messageHandlers = messageHandlers == null ? new ArrayList<>() : messageHandlers;
    }

    public List<EWPlugin> getCustomReceivers() {
        return customReceivers;
    }

    public void setCustomReceivers(List<EWPlugin> customReceivers) {
        this.customReceivers = customReceivers == null ? new ArrayList<>() : customReceivers;
    }

    /**
     * 数据源类型：未设置数据源时仅由数据源插件提供数据；有单据编号字段的实体为单据，其余为基础资料
     */
    @JSONField(serialize = false, deserialize = false)
    public EarlyWarnDataSourceType getDataSourceTypeObj() {
        // A blank data source id means CUSTOM at once, without loading any entity metadata.
        if (StringUtils.isBlank(dataSourceId)) {
            return EarlyWarnDataSourceType.CUSTOM;
        }
        // Metadata is looked up on every call; an entity whose properties include billno counts as
        // BILL, any other entity as BASEDATA.
        boolean isBill = EntityMetadataCache.getDataEntityType(dataSourceId).getProperties().get(BILL_NO) != null;
        return isBill ? EarlyWarnDataSourceType.BILL : EarlyWarnDataSourceType.BASEDATA;
    }

    /**
     * 生效的数据源插件，没有时为 null
     */
    @JSONField(serialize = false, deserialize = false)
    public IEarlyWarnDataSource getDataSource() {
        // Every call creates a new instance, so a caller that needs one plugin for a whole run
        // keeps the returned object, for example in EarlyWarnContext's data source plugin field.
        return newEnabledPlugin(dataSources, IEarlyWarnDataSource.class);
    }

    /**
     * 生效的数据写出插件，没有时为 null
     */
    @JSONField(serialize = false, deserialize = false)
    public IEarlyWarnWriteOut getWriteOut() {
        return newEnabledPlugin(writeOuts, IEarlyWarnWriteOut.class);
    }

    /**
     * 生效的消息编译插件，没有时为 null
     */
    @JSONField(serialize = false, deserialize = false)
    public IEarlyWarnMessageCompiler getMessageCompiler() {
        return newEnabledPlugin(messageCompilers, IEarlyWarnMessageCompiler.class);
    }

    /**
     * 生效的消息处理插件，没有时为 null
     */
    @JSONField(serialize = false, deserialize = false)
    public IEarlyWarnMessageHandler getMessageHandler() {
        return newEnabledPlugin(messageHandlers, IEarlyWarnMessageHandler.class);
    }

    /**
     * 监控方案选中的自定义接收人插件
     *
     * @param className 插件类全名
     * @return 插件，该类未注册或未启用时为 null
     */
    public IEarlyWarnCustomReceiver getSelectedCustomReceiver(String className) {
        // Only an enabled entry whose class name equals the one the schedule chose counts; a
        // disabled or unregistered class yields null rather than an error.
        for (EWPlugin plugin : customReceivers) {
            if (plugin.isEnabled() && StringUtils.equals(plugin.getClassName(), className)) {
                // The plugin is instantiated from the argument, which equals the matching entry's
                // name, so creating it can still fail with the errors of newPlugin.
                return newPlugin(className, IEarlyWarnCustomReceiver.class);
            }
        }
        return null;
    }

    /**
     * 单插件机制：取第一个启用的插件
     */
    private static <T> T newEnabledPlugin(List<EWPlugin> plugins, Class<T> pluginType) {
        // List order decides: for entries A disabled, B enabled, C enabled, B is created and C is
        // never looked at.
        for (EWPlugin plugin : plugins) {
            if (plugin.isEnabled()) {
                return newPlugin(plugin.getClassName(), pluginType);
            }
        }
        // Reached for an empty list or one with every entry disabled.
        return null;
    }

    private static <T> T newPlugin(String className, Class<T> pluginType) {
        Class<?> pluginClass = null;
        try {
            // A blank name skips Class.forName and falls into the same not-found error as an
            // unknown class.
            pluginClass = StringUtils.isBlank(className) ? null : Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            pluginClass = null;
        }
        if (pluginClass == null) {
            throw pluginError(String.format(ResManager.loadKDString("预警插件%s不存在。", "EarlyWarnElement_0",
                    BOS_EARLYWARN), className));
        }
        // Checked before instantiating, so a class that does not implement the requested interface
        // is never constructed and fails with a message naming the interface instead of a
        // ClassCastException.
        if (!pluginType.isAssignableFrom(pluginClass)) {
            throw pluginError(String.format(ResManager.loadKDString("预警插件%1$s未实现接口%2$s。",
                    "EarlyWarnElement_1", BOS_EARLYWARN), className, pluginType.getSimpleName()));
        }
        try {
            // Requires a no-argument constructor the caller may access; a missing or inaccessible
            // one, or an exception the constructor throws, ends in the creation-failed error.
            return pluginType.cast(pluginClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw pluginError(String.format(ResManager.loadKDString("预警插件%1$s创建失败：%2$s", "EarlyWarnElement_2",
                    BOS_EARLYWARN), className, e.getMessage()));
        }
    }

    private static KDBizException pluginError(String message) {
        // All three plugin failures share the error code EarlyWarnPluginError, while the message
        // tells which one occurred.
        return new KDBizException(new ErrorCode("EarlyWarnPluginError", message));
    }
}
