package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.TreeListView;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.ListView;

/**
 * Stand-in for the host platform's StandardTreeListPlugin: the plugin of a list page with a tree beside it.
 * The host calls initializeTree and initTreeToolbar before afterCreateNewData; setFilter and
 * buildTreeListFilter (for the chosen node) whenever the rows are read.
 */
public class StandardTreeListPlugin extends AbstractFormPlugin {

    public TreeModel getTreeModel() {
        return ((ListView) getView()).getTreeModel();
    }

    public TreeListView getTreeListView() {
        return ((ListView) getView()).getTreeListView();
    }

    public void clearSelection() {
        ((IListView) getView()).clearSelection();
    }

    public void initializeTree(EventObject e) {
    }

    public void initTreeToolbar(EventObject e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    public void setFilter(SetFilterEvent e) {
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }
}
