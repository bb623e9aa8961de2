package kd.bos.form.events;

/**
 * Stand-in for the host platform's HyperLinkClickArgs: a list hyperlink click; a plugin that handles it
 * cancels the default (opening the row).
 */
public class HyperLinkClickArgs {

    private final HyperLinkClickEvent hyperLinkClickEvent;

    private boolean cancel;

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
