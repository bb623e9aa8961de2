package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/**
 * Stand-in for the host platform's FormTreeBuilder: the field tree of an entity. The root is the
 * current entity (the main entity or one of its entries); its fields are leaves keyed by field name
 * ("entry.field" for entry fields when asked); entries are nodes holding their fields; the parent
 * entity's fields follow when asked. Fields are listed for the selected entities, and for all entries
 * when child entities are included.
 */
public class FormTreeBuilder {

    private FormTreeBuilder() {
    }

    public static TreeNode buildDynamicPropertyTree(MainEntityType entityType, PropTreeBuildOption option) {
        String current = option.getCurrentEntity() == null ? entityType.getName() : option.getCurrentEntity();
        IDataEntityType currentType = entityType;
        if (!current.equals(entityType.getName())) {
            IDataEntityProperty entry = entityType.findProperty(current);
            if (entry instanceof EntryProp) {
                currentType = ((EntryProp) entry).getDynamicCollectionItemPropertyType();
            }
        }
        String text = currentType == entityType && entityType.getDisplayName() != null
                ? entityType.getDisplayName().getLocaleValue() : current;
        TreeNode root = new TreeNode("", current, text);
        root.setIsOpened(true);
        addFields(root, currentType, entityType, option, option.getSelectedEntities().contains(current));
        IDataEntityType parentType = currentType.getParent();
        if (option.isIncludeParentEntity() && parentType != null) {
            TreeNode parentNode = new TreeNode(root.getId(), parentType.getName(), parentType.getName());
            addFields(parentNode, parentType, entityType, option,
                    option.getSelectedEntities().contains(parentType.getName()));
            if (parentNode.getChildren() != null) {
                root.addChild(parentNode);
            }
        }
        return root;
    }

    private static void addFields(TreeNode node, IDataEntityType type, MainEntityType entityType,
            PropTreeBuildOption option, boolean listed) {
        String prefix = type == entityType || !option.isIncludeEntryEntityAsKeyPrefix() ? "" : type.getName() + ".";
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                boolean entryListed = option.isIncludeChildEntity()
                        || option.getSelectedEntities().contains(property.getName());
                TreeNode entryNode = new TreeNode(node.getId(), property.getName(), text(property));
                addFields(entryNode, ((EntryProp) property).getDynamicCollectionItemPropertyType(), entityType, option,
                        entryListed);
                if (entryNode.getChildren() != null) {
                    node.addChild(entryNode);
                }
            } else if (listed && property != type.getPrimaryKey() && !(property instanceof DynamicCollectionProperty)) {
                node.addChild(new TreeNode(node.getId(), prefix + property.getName(), text(property)));
            }
        }
    }

    private static String text(IDataEntityProperty property) {
        return property.getDisplayName() == null ? property.getName() : property.getDisplayName().getLocaleValue();
    }
}
