/*
 * File name helpers of the early-warn object pages.
 */
package kd.bos.designer.earlywarn.warn.kit;

/**
 * 文件工具
 *
 */
public class FileKit {

    /**
     * 文件名是否以其中一个后缀结尾
     */
    public static boolean endWithOne(String name, String... suffixes) {
        for (String suffix : suffixes) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
