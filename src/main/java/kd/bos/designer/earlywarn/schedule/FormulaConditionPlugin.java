/*
 * The expression ("advanced") condition tab of the schedule editor. WSEditConditionViewHolder shows
 * the field tree of the early-warn object's data source in tv_fields and keeps it in the page cache
 * ("treenodes"); a click on a field of the tree adds the field's key to the end of the expression
 * fexpression, and the translation ftranexpr follows every change of the expression, with each
 * field key read out as the field's name.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 监控方案表达式条件
 */
public abstract class FormulaConditionPlugin extends AbstractFormPlugin implements TreeNodeClickListener {

    /**
     * 字段树
     */
    private static final String TREE_VIEW = "tv_fields";

    /**
     * 表达式
     */
    private static final String EXPRESSION = "fexpression";

    /**
     * 表达式的翻译
     */
    private static final String TRANSLATION = "ftranexpr";

    /**
     * 字段树的页面缓存
     */
    private static final String CACHE_TREE_NODES = "treenodes";

    /**
     * Without this registration, clicks on tv_fields would not reach `treeNodeClick`.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getView().getControl(TREE_VIEW);
        treeView.addTreeNodeClickListener(this);
    }

    /**
     * 点击字段节点，把字段标识加到表达式末尾
     */
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // Until the field tree is in the page cache, clicks are ignored.
        TreeNode root = getTreeRoot();
        if (null == root) {
            return;
        }
        String nodeId = StringKit.toSafeString(e.getNodeId());
        TreeNode node = root.getTreeNode(nodeId, 16);
        // 实体、分录节点不是字段
        if (null == node || CollectionKit.isNotEmpty(node.getChildren())) {
            return;
        }
        String expression = StringKit.toSafeString(getModel().getValue(EXPRESSION));
        // The key is appended with no separator. E.g. "amount>1000 and " plus a click on qty gives
        // "amount>1000 and qty". Setting the value goes through `propertyChanged`, which
        // retranslates.
        getModel().setValue(EXPRESSION, expression + nodeId);
    }

    /**
     * 表达式变化后重新翻译
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only fexpression changes retranslate. Setting ftranexpr raises a change under another
        // name, so it does not loop.
        if (EXPRESSION.equals(e.getProperty().getName())) {
            getModel().setValue(TRANSLATION, translate(StringKit.toSafeString(getModel().getValue(EXPRESSION))));
        }
    }

    /**
     * 把表达式中的字段标识换成字段名称，引号内的文本不变
     */
    private String translate(String expression) {
        // Rebuilt on every call from the cached tree; it stays empty when nothing is cached.
        Map<String, String> fieldNames = new HashMap<>(16);
        putFieldNames(getTreeRoot(), fieldNames);
        StringBuilder translation = new StringBuilder();
        char quote = 0;
        int i = 0;
        while (i < expression.length()) {
            char c = expression.charAt(i);
            // Outside quotes, an identifier start begins a token that runs over identifier
            // characters and dots, so "org.name" is one key. In `amount > 1 and x = "amount"` only
            // the first amount is translated.
            if (quote == 0 && Character.isJavaIdentifierStart(c)) {
                int end = i + 1;
                while (end < expression.length()
                        && (Character.isJavaIdentifierPart(expression.charAt(end)) || expression.charAt(end) == '.')) {
                    end++;
                }
                String name = expression.substring(i, end);
                // Tokens that are not field keys, such as operators written as words, are kept as
                // written.
                translation.append(fieldNames.getOrDefault(name, name));
                i = end;
                continue;
            }
            // A quote closes only on the same character, so ' inside "…" is copied as text.
            if (quote != 0 && c == quote) {
                quote = 0;
            } else if (quote == 0 && (c == '"' || c == '\'')) {
                quote = c;
            }
            translation.append(c);
            i++;
        }
        return translation.toString();
    }

    /**
     * 收集字段节点（叶子节点）的标识和名称
     */
    private void putFieldNames(TreeNode node, Map<String, String> fieldNames) {
        if (null == node) {
            return;
        }
        // Leaves are fields, keyed by node id. If two leaves share an id, the one visited later
        // wins.
        if (CollectionKit.isEmpty(node.getChildren())) {
            fieldNames.put(node.getId(), node.getText());
            return;
        }
        for (TreeNode child : node.getChildren()) {
            putFieldNames(child, fieldNames);
        }
    }

    /**
     * 页面缓存中的字段树
     */
    private TreeNode getTreeRoot() {
        // Returns null when nothing is cached or the cached text is blank.
        String json = getPageCache().get(CACHE_TREE_NODES);
        return StringKit.isBlank(json) ? null : SerializationUtils.fromJsonString(json, TreeNode.class);
    }
}
