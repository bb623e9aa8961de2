package kd.bos.form.control.events;

/**
 * Stand-in for the host platform's TreeNodeClickListener.
 */
public interface TreeNodeClickListener {

    void treeNodeClick(TreeNodeEvent e);
}
