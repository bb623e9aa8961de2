package kd.bos.form;

/**
 * Stand-in for the host platform's ConfirmCallBackListener: the plugin told the answer to a confirm, and the
 * confirm's id.
 */
public class ConfirmCallBackListener {

    private final String callBackId;

    private final Object plugin;

    public ConfirmCallBackListener(String callBackId, Object plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public Object getPlugin() {
        return plugin;
    }
}
