package kd.bos.form.control;

/**
 * Stand-in for the host platform's state of a tree control (the focused node).
 */
public class TreeState {

    private String focusNodeId;

    public String getFocusNodeId() {
        return focusNodeId;
    }

    public void setFocusNodeId(String focusNodeId) {
        this.focusNodeId = focusNodeId;
    }
}
