/*
 * One deploy file read from an uploaded zip by the import dialog: the entry's name and its text.
 */
package kd.bos.designer.earlywarn.warn.bo;

/**
 * 导入的部署文件
 *
 */
public class EWImportBo {

    private final String name;

    private final String content;

    public EWImportBo(String name, String content) {
        this.name = name;
        this.content = content;
    }

    /**
     * 压缩包中的文件名
     */
    public String getName() {
        return name;
    }

    /**
     * 文件内容（UTF-8）
     */
    public String getContent() {
        return content;
    }
}
