/*
 * What a message handler plugin gives for a message: the links that open the warned data on PC
 * and on mobile.
 */
package kd.bos.entity.earlywarn.warn;

/**
 * 预警消息处理结果
 *
 */
public class EarlyWarnMessageInfo {

    /**
     * PC端链接
     */
    private String contentUrl;

    /**
     * 移动端链接
     */
    private String mobContentUrl;

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getMobContentUrl() {
        return mobContentUrl;
    }

    public void setMobContentUrl(String mobContentUrl) {
        this.mobContentUrl = mobContentUrl;
    }
}
