/**
 * Stand-in for the host platform's DC binder: maps the element names of DC-XML to bean classes.
 * An element carries its class in the attribute {@code type}; the binder resolves it.
 */
package kd.bos.dataentity.serialization;

public class DCBinder {

    /**
     * 由元素的类型属性取得绑定的类
     *
     * @param typeName 类全名
     * @return 类
     */
    public Class<?> bindToType(String typeName) {
        try {
            return Class.forName(typeName);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("unknown DC type: " + typeName, e);
        }
    }

    /**
     * 取得类在DC-XML中的类型名
     */
    public String bindToName(Class<?> type) {
        return type.getName();
    }
}
