/*
 * Answers app and cloud lookups from bos_devportal_bizapp rows held in memory; the tree is built
 * from apps that have a cloud, grouped under their cloud in app-number order.
 */
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the host platform's BizAppServiceHelp: answers from the bos_devportal_bizapp rows (apps,
 * each in a cloud of bos_devportal_bizcloud).
 */
public class BizAppServiceHelp {

    /** 应用树根节点id */
    private static final String ROOT_ID = "rootNode";

    private BizAppServiceHelp() {
    }

    /**
     * 应用id对应的应用编码，无此应用时为 null
     */
    public static String getAppNumByAppId(String appId) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id, number",
                new QFilter("id", "=", appId).toArray());
        return app == null ? null : app.getString("number");
    }

    /**
     * 云下的应用id；不是云的id时为空
     */
    public static List<String> getAppsIdByCloudId(String cloudId) {
        List<String> appIds = new ArrayList<>();
        for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp", "id",
                new QFilter("bizcloud.id", "=", cloudId).toArray(), "number")) {
            appIds.add(app.getString("id"));
        }
        return appIds;
    }

    /**
     * 云和应用树：根节点下是云，云下是其应用
     *
     * @param appIds 只列这些应用（及其所在的云），为空时列全部
     * @param type   "app" 列到应用，其他值只列云
     * @return 根节点（TreeNode）
     */
    public static Object getRuntimeSubsysTree(Object unused, String[] appIds, Object unusedToo, String type) {
        TreeNode root = new TreeNode("", ROOT_ID, "全部");
        root.setIsOpened(true);
        QFilter[] filters = appIds == null || appIds.length == 0 ? null
                : new QFilter("id", "in", Arrays.asList(appIds)).toArray();
        Map<Object, TreeNode> clouds = new LinkedHashMap<>();
        for (DynamicObject app : BusinessDataServiceHelper.load("bos_devportal_bizapp", "id, number, name, bizcloud",
                filters, "number")) {
            DynamicObject cloud = app.getDynamicObject("bizcloud");
            if (cloud == null) {
                continue;
            }
            TreeNode cloudNode = clouds.get(cloud.getPkValue());
            if (cloudNode == null) {
                cloudNode = new TreeNode(ROOT_ID, cloud.getString("id"), cloud.getString("name"));
                clouds.put(cloud.getPkValue(), cloudNode);
                root.addChild(cloudNode);
            }
            if ("app".equals(type)) {
                cloudNode.addChild(new TreeNode(cloudNode.getId(), app.getString("id"), app.getString("name")));
            }
        }
        if (root.getChildren() == null) {
            root.setChildren(new ArrayList<>());
        }
        return root;
    }
}
