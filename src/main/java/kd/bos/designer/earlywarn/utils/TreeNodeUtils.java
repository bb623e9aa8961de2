/*
 * Helpers of the app trees (clouds > apps) of the early-warning list pages.
 */
package kd.bos.designer.earlywarn.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.designer.earlywarn.kit.CollectionKit;
import kd.bos.entity.tree.TreeNode;

/**
 * 应用树工具
 *
 */
public class TreeNodeUtils {

    /**
     * 只保留下面有应用的云节点
     */
    public static List<TreeNode> filterCloudTreeNode(List<TreeNode> cloudNodes) {
        List<TreeNode> result = new ArrayList<>();
        // Null input gives an empty list rather than null.
        if (cloudNodes == null) {
            return result;
        }
        for (TreeNode cloud : cloudNodes) {
            // Clouds with null or empty children are dropped, so the tree shows no empty clouds.
            // The remaining clouds keep their order.
            if (CollectionKit.isNotEmpty(cloud.getChildren())) {
                result.add(cloud);
            }
        }
        return result;
    }

    /**
     * 是否启用新应用信息：宿主只有一种应用信息，不启用
     */
    public static boolean isUseNewAppInfo() {
        // Always false, so callers always take the path for the one kind of app info.
        return false;
    }
}
