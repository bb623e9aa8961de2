/*
 * The tree of the early-warn object designer: builds the extension chain of an object into
 * WarnTreeDataNodes, keeps it and the current node in the page cache and shows it in "tree_view".
 */
package kd.bos.designer.earlywarn.warn.widget;

import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.isv.ISVService;
import kd.bos.metadata.earlywarn.warn.EarlyWarnMetadata;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 业务预警对象设计器树
 *
 */
public class EarlyWarnDesignerTreeHolder {

    private static final String TREE_VIEW = "tree_view";

    /**
     * Page-cache key of the whole tree as JSON; every change must be written back through
     * updateTreeDataNodeCache to survive, because getRootTreeNode always reads from here.
     */
    private static final String CACHE_ROOT_NODE = "earlywarn_root_node";

    /**
     * Page-cache key of the focused node's id, written by focusNode.
     */
    private static final String CACHE_CURRENT_NODE_ID = "earlywarn_current_node_id";

    private final IFormView view;

    private final IPageCache pageCache;

    public EarlyWarnDesignerTreeHolder(IFormView view, IPageCache pageCache) {
        this.view = view;
        this.pageCache = pageCache;
    }

    /**
     * 加载扩展链的全部节点，生成树并缓存、显示，定位到当前节点
     *
     * @param masterId  主ID
     * @param currentId 当前节点ID
     */
    public void buildTreeNodes(String masterId, String currentId) {
        List<EarlyWarnMetadata> metas = EarlyWarnMetaServicHelper.loadMetasByMasterId(masterId);
        // Sorting by inherit-path length puts parents first, so each node's parent is already in
        // the tree when the node is placed.
        metas.sort(Comparator.comparingInt(meta -> StringKit.toSafeString(meta.getInheritPath()).length()));
        // Each node is looked up by its parent id: when no parent is found, root is set to this
        // node; otherwise the node is added under its parent. E.g. base A with parent id ""
        // becomes root, and extension B with parent id A goes under A.
        WarnTreeDataNode root = null;
        for (EarlyWarnMetadata meta : metas) {
            WarnTreeDataNode node = newNode(meta, meta.getIsv());
            WarnTreeDataNode parent = root == null ? null : root.findById(node.getParentId());
            if (parent == null) {
                root = node;
            } else {
                parent.getChildren().add(node);
            }
        }
        // Leaf flags are set only after every node is attached, since a node may gain children
        // later in the loop.
        for (WarnTreeDataNode node : root.getAllChildNodes()) {
            node.setLeaf(node.getChildren().isEmpty());
        }
        // Cached and shown before focusNode, because focusNode reads the tree back from the cache.
        updateTreeDataNodeCache(root);
        focusNode(currentId);
    }

    /**
     * 从缓存取树的根节点
     */
    public WarnTreeDataNode getRootTreeNode() {
        // Parses a fresh copy on every call, so changes to the returned tree take effect only once
        // updateTreeDataNodeCache stores it again.
        return JSON.parseObject(pageCache.get(CACHE_ROOT_NODE), WarnTreeDataNode.class);
    }

    public String getCurrentTreeNodeId() {
        return pageCache.get(CACHE_CURRENT_NODE_ID);
    }

    /**
     * 设为当前节点并在树中定位
     */
    public void focusNode(String id) {
        // The id must belong to a node of the cached tree; findById returns null otherwise and the
        // next line needs the node.
        pageCache.put(CACHE_CURRENT_NODE_ID, id);
        WarnTreeDataNode node = getRootTreeNode().findById(id);
        // The TreeNode uses the same parent id, id and name as toTreeNode builds, so the control
        // can match the focused node.
        getTreeView().focusNode(new TreeNode(node.getParentId(), node.getId(), node.getName()));
    }

    /**
     * 删除节点及其下级节点（保存时删除），父节点重新成为叶子节点
     */
    public void deleteNode(String id) {
        WarnTreeDataNode root = getRootTreeNode();
        WarnTreeDataNode node = root.findById(id);
        // getAllChildNodes includes the node itself, so it and its whole subtree are flagged; they
        // stay in the cached tree and toTreeNode only hides them.
        for (WarnTreeDataNode child : node.getAllChildNodes()) {
            child.setDeleted(true);
        }
        // The node must have a parent in the tree; that parent is marked as a leaf again.
        root.findById(node.getParentId()).setLeaf(true);
        updateTreeDataNodeCache(root);
    }

    /**
     * 扩展：在节点下新建编码为“编码_extend”的子节点，并定位到它
     *
     * @param current 被扩展的节点
     * @return 新节点
     */
    public WarnTreeDataNode extendNode(WarnTreeDataNode current) {
        WarnTreeDataNode root = getRootTreeNode();
        // The node is looked up again in the cached tree, so only the id of the node passed in is
        // used.
        WarnTreeDataNode parent = root.findById(current.getId());
        EarlyWarnMetadata meta = parent.deserialize();
        // A new global id for the extension, also used as the new node's id in the tree.
        String id = String.valueOf(DBServiceHelper.genGlobalLongId());
        meta.setId(id);
        // E.g. number "warn01" becomes "warn01_extend".
        meta.setNumber(meta.getNumber() + "_extend");
        meta.setParentId(parent.getId());
        // E.g. inherit path "a" becomes "a,<new id>", longer than the parent's, so the next load
        // sorts the extension after its parent.
        meta.setInheritPath(meta.getInheritPath() + "," + id);
        // Built with the current developer's id, so the new node can be modified and its design
        // JSON carries that developer.
        WarnTreeDataNode node = newNode(meta, ISVService.getISVInfo().getId());
        // Marked as new and unsaved; it has no children yet, hence leaf.
        node.setNew(true);
        node.setLeaf(true);
        parent.getChildren().add(node);
        parent.setLeaf(false);
        updateTreeDataNodeCache(root);
        focusNode(id);
        return node;
    }

    /**
     * 缓存树并重新显示
     */
    public void updateTreeDataNodeCache(WarnTreeDataNode root) {
        // The whole tree goes into the cache as JSON, then the control is cleared and rebuilt from
        // it, hiding deleted nodes.
        pageCache.put(CACHE_ROOT_NODE, JSON.toJSONString(root));
        TreeView treeView = getTreeView();
        treeView.deleteAllNodes();
        treeView.addNode(toTreeNode(root));
    }

    private static WarnTreeDataNode newNode(EarlyWarnMetadata meta, String isv) {
        WarnTreeDataNode node = new WarnTreeDataNode();
        node.setId(meta.getId());
        // A null parent id is stored through toSafeString, so the base gets an empty parent id
        // rather than null.
        node.setParentId(StringKit.toSafeString(meta.getParentId()));
        node.setNumber(meta.getNumber());
        // The display name uses the current locale's value; formName keeps every language.
        node.setName(meta.getName().getLocaleValue());
        node.setFormName(meta.getName());
        // Built with the full XML and stamped with the developer id passed in.
        node.setDesignJson(WarnTreeDataNode.buildDesignJson(new EarlyWarnTemplate(), meta, isv));
        // E.g. a blank developer id, or one equal to the current developer's id, gives true; any
        // other developer gives false.
        node.setCanModify(StringKit.isBlank(isv) || isv.equals(ISVService.getISVInfo().getId()));
        return node;
    }

    /**
     * 树控件节点，已删除的节点不显示
     */
    private static TreeNode toTreeNode(WarnTreeDataNode node) {
        TreeNode treeNode = new TreeNode(node.getParentId(), node.getId(), node.getName());
        // Every node is shown expanded.
        treeNode.setIsOpened(true);
        for (WarnTreeDataNode child : node.getChildren()) {
            // Deleted children are skipped together with their whole subtree, since the recursion
            // never reaches them.
            if (!child.isDeleted()) {
                treeNode.addChild(toTreeNode(child));
            }
        }
        return treeNode;
    }

    private TreeView getTreeView() {
        return view.getControl(TREE_VIEW);
    }
}
