package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

/**
 * Stand-in for the host platform's TreeView: the nodes it shows, the focused node, and the listeners a user's
 * click on a node reaches ({@link #clickNode}).
 */
public class TreeView extends Control {

    private final List<TreeNodeClickListener> listeners = new ArrayList<>();

    private final List<TreeNode> nodes = new ArrayList<>();

    private final TreeState treeState = new TreeState();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    public void focusNode(TreeNode node) {
        treeState.setFocusNodeId(node == null ? null : node.getId());
    }

    /** the nodes shown at the top level */
    public List<TreeNode> getNodes() {
        return nodes;
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /**
     * 用户点击节点：节点获得焦点并通知监听者
     */
    public void clickNode(String nodeId) {
        treeState.setFocusNodeId(nodeId);
        TreeNodeEvent e = new TreeNodeEvent(this, nodeId);
        for (TreeNodeClickListener listener : new ArrayList<>(listeners)) {
            listener.treeNodeClick(e);
        }
    }
}
