package kd.bos.form;

/**
 * Stand-in for the host platform's CloseCallBack: the plugin whose closedCallBack receives what a child page
 * returns, and the action id it is told.
 */
public class CloseCallBack {

    private final Object plugin;

    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
