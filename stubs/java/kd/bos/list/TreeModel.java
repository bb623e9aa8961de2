package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

/**
 * Stand-in for the host platform's tree model of a tree list page: the root node and the chosen node.
 */
public class TreeModel {

    private TreeNode root;

    private Object currentNodeId;

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }
}
