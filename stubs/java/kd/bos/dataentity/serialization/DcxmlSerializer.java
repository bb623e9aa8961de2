/**
 * Stand-in for the host platform's DcxmlSerializer: XML of beans. An element is named after the
 * bean's simple class name and carries the class in {@code type}; each bean property (getter/setter
 * pair) is a child element. Texts are kept as they are, lists hold bean elements, any other value
 * is written as JSON.
 */
package kd.bos.dataentity.serialization;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DcxmlSerializer {

    private final DCBinder binder;

    private boolean colloctionIgnorePKValue;

    public DcxmlSerializer(DCBinder binder) {
        this.binder = binder;
    }

    /**
     * true: 集合属性读成新列表；false: 读出的元素追加到目标对象已有的列表中
     */
    public void setColloctionIgnorePKValue(boolean colloctionIgnorePKValue) {
        this.colloctionIgnorePKValue = colloctionIgnorePKValue;
    }

    public String serializeToString(Object obj, Object base) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(write(doc, obj));
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter out = new StringWriter();
            tf.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * @param xml  DC-XML
     * @param base 读入的目标对象，null 时按XML的类型新建
     */
    public Object deserializeFromString(String xml, Object base) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            return read(doc.getDocumentElement(), base);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private Element write(Document doc, Object bean) throws Exception {
        Element el = doc.createElement(bean.getClass().getSimpleName());
        el.setAttribute("type", binder.bindToName(bean.getClass()));
        for (PropertyDescriptor pd : properties(bean.getClass())) {
            Object value = pd.getReadMethod().invoke(bean);
            if (value == null) {
                continue;
            }
            Element child = doc.createElement(pd.getName());
            if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    child.appendChild(write(doc, item));
                }
            } else {
                child.setTextContent(value instanceof String ? (String) value : SerializationUtils.toJsonString(value));
            }
            el.appendChild(child);
        }
        return el;
    }

    @SuppressWarnings("unchecked")
    private Object read(Element el, Object base) throws Exception {
        Object bean = base != null ? base : binder.bindToType(el.getAttribute("type")).newInstance();
        for (PropertyDescriptor pd : properties(bean.getClass())) {
            Element child = child(el, pd.getName());
            if (child == null) {
                continue;
            }
            Class<?> type = pd.getPropertyType();
            Object value;
            if (List.class.isAssignableFrom(type)) {
                List<Object> list = colloctionIgnorePKValue ? null : (List<Object>) pd.getReadMethod().invoke(bean);
                list = list == null ? new ArrayList<>() : list;
                for (Node n = child.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        list.add(read((Element) n, null));
                    }
                }
                value = list;
            } else if (type == String.class) {
                value = child.getTextContent();
            } else {
                value = SerializationUtils.fromJsonString(child.getTextContent(), type);
            }
            pd.getWriteMethod().invoke(bean, value);
        }
        return bean;
    }

    private static List<PropertyDescriptor> properties(Class<?> type) throws Exception {
        BeanInfo info = Introspector.getBeanInfo(type, Object.class);
        List<PropertyDescriptor> list = new ArrayList<>();
        for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
            if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
                list.add(pd);
            }
        }
        return list;
    }

    private static Element child(Element el, String name) {
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }
}
