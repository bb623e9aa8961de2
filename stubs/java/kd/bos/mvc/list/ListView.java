/*
 * Lists its entity's rows after the plugin's, tree node's and parameter's filters. The caller
 * drives selection, lookup confirmation, hyperlink clicks and tree actions.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.TreeListView;
import kd.bos.list.TreeModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the host platform's ListView: a list page over the rows of its entity (the page definition's
 * "entity", else the ListShowParameter's billFormId), filtered by the parameter's filters and by its plugin,
 * with a tree beside it for a tree list plugin. A caller picks rows ({@link #selectRows}), confirms them in a
 * lookup list, clicks a row's hyperlink, clicks or expands tree nodes, and reads the rows shown.
 */
public class ListView extends FormView implements IListView {

    private static final String BILL_LIST = "billlistap";

    private final TreeModel treeModel = new TreeModel();

    private final TreeListView treeListView = new TreeListView(treeModel);

    private final BillList billList;

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private List<DynamicObject> rows = new ArrayList<>();

    public ListView(FormShowParameter parameter, FormView parent, JSONObject definition) {
        super(parameter, parent, definition);
        BillList list = getControl(BILL_LIST);
        if (list == null) {
            list = new BillList();
            addControl(list, BILL_LIST);
        }
        list.setEntityId(definition.getString("entity"));
        this.billList = list;
    }

    private ListShowParameter listParameter() {
        return getFormShowParameter() instanceof ListShowParameter ? (ListShowParameter) getFormShowParameter() : null;
    }

    @Override
    protected void beforeCreateNewData(EventObject e) {
        if (getPlugin() instanceof StandardTreeListPlugin) {
            ((StandardTreeListPlugin) getPlugin()).initializeTree(e);
            ((StandardTreeListPlugin) getPlugin()).initTreeToolbar(e);
        }
    }

    @Override
    protected void afterBindData() {
        refresh();
        if (listParameter() != null && listParameter().getSelectedRows() != null) {
            selectRows(listParameter().getSelectedRows());
        }
    }

    public TreeModel getTreeModel() {
        return treeModel;
    }

    public TreeListView getTreeListView() {
        return treeListView;
    }

    /**
     * 重新读取列表行：插件的过滤（setFilter），当前树节点的过滤（buildTreeListFilter）
     */
    @Override
    public void refresh() {
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        List<QFilter> filters = new ArrayList<>();
        if (getPlugin() instanceof StandardTreeListPlugin) {
            StandardTreeListPlugin plugin = (StandardTreeListPlugin) getPlugin();
            plugin.setFilter(filterEvent);
            if (treeModel.getCurrentNodeId() != null) {
                BuildTreeListFilterEvent treeEvent = new BuildTreeListFilterEvent(this, treeModel.getCurrentNodeId());
                plugin.buildTreeListFilter(treeEvent);
                filters.addAll(treeEvent.getQFilters());
            }
        }
        filters.addAll(filterEvent.getCustomQFilters());
        if (listParameter() != null) {
            filters.addAll(listParameter().getListFilterParameter().getQFilters());
        }
        // Every matching row is loaded at once, with no paging, whereas the host platform's list
        // reads one page of rows at a time.
        rows = Arrays.asList(BusinessDataServiceHelper.load(billList.getEntityId(), null,
                filters.toArray(new QFilter[0]), filterEvent.getOrderBy()));
    }

    /** the rows shown */
    public List<DynamicObject> getRows() {
        return rows;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public void clearSelection() {
        selectedRows.clear();
    }

    /** 用户勾选这些主键的行 */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(selectedRow(pk));
        }
    }

    /** 用户在查找列表中确定所选的行：返回给打开它的页面 */
    public void confirmSelection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.addAll(selectedRows);
        returnDataToParent(rows);
        close();
    }

    /** 用户点击一行的超链接 */
    public void hyperLinkClick(Object pk) {
        billList.setCurrentSelectedRowInfo(selectedRow(pk));
        ((StandardTreeListPlugin) getPlugin())
                .billListHyperLinkClick(new HyperLinkClickArgs(new HyperLinkClickEvent(billList)));
    }

    /** 用户点击树节点：列表按该节点过滤 */
    public void treeNodeClick(String nodeId) {
        treeModel.setCurrentNodeId(nodeId);
        treeListView.getTreeView().getTreeState().setFocusNodeId(nodeId);
        refresh();
    }

    /** 用户展开树节点 */
    public List<TreeNode> expandNode(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(this, nodeId);
        ((StandardTreeListPlugin) getPlugin()).refreshNode(e);
        return e.getChildNodes();
    }

    private ListSelectedRow selectedRow(Object pk) {
        for (DynamicObject row : rows) {
            if (Objects.equals(String.valueOf(row.getPkValue()), String.valueOf(pk))) {
                return new ListSelectedRow(row.getPkValue(),
                        row.getDynamicObjectType().getProperty("name") == null ? null : row.getString("name"));
            }
        }
        throw new IllegalArgumentException("列表中没有主键为" + pk + "的行");
    }
}
