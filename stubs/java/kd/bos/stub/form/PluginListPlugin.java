package kd.bos.stub.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Stand-in for the host platform's plugin registration dialog (page bos_pluginlist): shows the plugins given
 * in the custom parameter "plugins" (maps with "className" and "enabled") as entry rows the user edits, and
 * on OK returns {"value": the rows as such maps}.
 */
public class PluginListPlugin extends AbstractFormPlugin {

    private static final String ENTRY = "plugins";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btn_ok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object plugins = getView().getFormShowParameter().getCustomParam(ENTRY);
        for (Object plugin : plugins == null ? Collections.emptyList() : (List<?>) plugins) {
            Map<?, ?> map = (Map<?, ?>) plugin;
            int row = getModel().createNewEntryRow(ENTRY);
            getModel().setValue("classname", map.get("className"), row);
            getModel().setValue("enabled", Boolean.TRUE.equals(map.get("enabled")), row);
        }
    }

    @Override
    public void click(EventObject e) {
        List<Map<String, Object>> plugins = new ArrayList<>();
        for (DynamicObject row : getModel().getEntryEntity(ENTRY)) {
            Map<String, Object> plugin = new HashMap<>();
            plugin.put("className", row.getString("classname"));
            plugin.put("enabled", row.getBoolean("enabled"));
            plugins.add(plugin);
        }
        getView().returnDataToParent(Collections.singletonMap("value", plugins));
        getView().close();
    }
}
