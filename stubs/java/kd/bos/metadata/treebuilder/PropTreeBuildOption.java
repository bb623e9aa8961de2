package kd.bos.metadata.treebuilder;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Stand-in for the host platform's PropTreeBuildOption: what FormTreeBuilder puts into a field tree,
 * i.e. the entities whose fields are listed, the entity the tree starts at, whether its entries and
 * its parent entity are listed too, and whether entry fields are keyed "entry.field".
 */
public class PropTreeBuildOption {

    private final Set<String> selectedEntities;

    private String currentEntity;

    private boolean includeChildEntity = true;

    private boolean includeParentEntity;

    private boolean includeEntryEntityAsKeyPrefix;

    /**
     * @param selectedEntities 列出字段的实体（主实体、分录）
     * @param property         起始属性（替身不用，字段树总从实体开始）
     */
    public PropTreeBuildOption(Set<String> selectedEntities, IDataEntityProperty property) {
        this.selectedEntities = selectedEntities == null ? new HashSet<>() : selectedEntities;
    }

    Set<String> getSelectedEntities() {
        return selectedEntities;
    }

    String getCurrentEntity() {
        return currentEntity;
    }

    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
    }

    boolean isIncludeChildEntity() {
        return includeChildEntity;
    }

    public void setIncludeChildEntity(boolean includeChildEntity) {
        this.includeChildEntity = includeChildEntity;
    }

    boolean isIncludeParentEntity() {
        return includeParentEntity;
    }

    public void setIncludeParentEntity(boolean includeParentEntity) {
        this.includeParentEntity = includeParentEntity;
    }

    boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }
}
