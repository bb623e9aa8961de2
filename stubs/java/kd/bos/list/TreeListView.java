package kd.bos.list;

import kd.bos.form.control.TreeView;

/**
 * Stand-in for the host platform's tree part of a tree list page: its tree control over the tree model.
 */
public class TreeListView {

    private final TreeModel treeModel;

    private final TreeView treeView = new TreeView();

    public TreeListView(TreeModel treeModel) {
        this.treeModel = treeModel;
    }

    /** focuses the root node, which becomes the chosen node */
    public void focusRootNode() {
        treeModel.setCurrentNodeId(treeModel.getRoot().getId());
        treeView.focusNode(treeModel.getRoot());
    }

    public TreeView getTreeView() {
        return treeView;
    }
}
