/*
 * Converts an early-warning definition to and from the XML stored for each node. Both directions
 * go through a JSON object of the EarlyWarnElement's properties. buildDiffXml writes one child
 * element for each property that differs from the parent's. getMetadata starts from the parent's
 * JSON and applies each child element on top. Objects and lists are stored as JSON text, and a
 * property that is absent from the child's JSON but present in the parent's is marked with the
 * null attribute so that parsing removes it.
 */
package kd.bos.metadata.earlywarn.warn;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.exception.KDBizException;

/**
 * <h1>业务预警对象XML模板</h1>
 * 预警定义的每个属性是根元素 EarlyWarn 下的一个子元素：文本原样保存，对象和列表保存为JSON，
 * 相对父节点被清空的属性记为 null="true"。扩展节点只保存与父节点不同的属性。
 */
public class EarlyWarnTemplate {

    private static final String ROOT = "EarlyWarn";

    private static final String NULL = "null";

    /**
     * <h2>生成XML</h2>
     *
     * @param current 当前元数据
     * @param parent  父节点元数据，为空时生成完整XML
     * @param full    true:写出全部属性 false:只写出与父节点不同的属性
     * @return XML
     */
    public String buildDiffXml(EarlyWarnMetadata current, EarlyWarnMetadata parent, boolean full) {
        JSONObject cur = toJson(current.getWarnElement());
        // A null parent gives an empty base, so every non-null property counts as different and
        // the XML is complete.
        JSONObject base = parent == null ? new JSONObject() : toJson(parent.getWarnElement());
        // The union of both key sets lets a key that only the parent has be written as null. The
        // TreeSet sorts the keys, so the same definition gives the same element order.
        Set<String> keys = new TreeSet<>(cur.keySet());
        keys.addAll(base.keySet());
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement(ROOT);
            doc.appendChild(root);
            for (String key : keys) {
                Object value = cur.get(key);
                // Values are compared as JSON values, so nested objects with equal content are
                // treated as unchanged and skipped.
                if (!full && Objects.equals(value, base.get(key))) {
                    continue;
                }
                Element el = doc.createElement(key);
                if (value == null) {
                    el.setAttribute(NULL, "true");
                } else {
                    // Strings are written as they are. Every other value is written as JSON text,
                    // and parseValue turns it back into a structure only when it starts with { or
                    // [.
                    el.setTextContent(value instanceof String ? (String) value : JSON.toJSONString(value));
                }
                root.appendChild(el);
            }
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            // The output is indented and has no XML declaration.
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            tf.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * <h2>解析XML</h2>
     * XML 中的属性覆盖父节点的属性。
     *
     * @param xml    XML
     * @param parent 父节点元数据，可为空
     * @return 元数据
     */
    public EarlyWarnMetadata getMetadata(String xml, EarlyWarnMetadata parent) {
        // Parsing starts from the parent's properties, so an element can only override or remove.
        // Properties that are missing from the XML keep the parent's value.
        JSONObject data = parent == null ? new JSONObject() : toJson(parent.getWarnElement());
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new KDBizException(String.format(ResManager.loadKDString("业务预警对象XML格式不正确：%s",
                    "EarlyWarnTemplate_0", "bos-earlywarn"), e.getMessage()));
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text nodes, such as the whitespace from indented output, are skipped.
            if (!(n instanceof Element)) {
                continue;
            }
            Element el = (Element) n;
            // An element with null="true" removes the inherited property, undoing the marker that
            // buildDiffXml wrote for a property cleared in the child.
            if ("true".equals(el.getAttribute(NULL))) {
                data.remove(el.getNodeName());
            } else {
                data.put(el.getNodeName(), parseValue(el.getTextContent()));
            }
        }
        EarlyWarnMetadata meta = new EarlyWarnMetadata();
        meta.setWarnElement(data.toJavaObject(EarlyWarnElement.class));
        return meta;
    }

    private static Object parseValue(String text) {
        String value = text.trim();
        // Only text that starts with { or [ after trimming is tried as JSON. For example, "[1,2]"
        // becomes an array, while "abc" or "12" stay strings.
        if (value.startsWith("{") || value.startsWith("[")) {
            try {
                return JSON.parse(value);
            } catch (Exception e) {
                // Text that looks like JSON but fails to parse is kept as the original, untrimmed
                // string.
                return text;
            }
        }
        return text;
    }

    private static JSONObject toJson(EarlyWarnElement element) {
        // The round trip through JSON text gives a plain JSONObject of the element's serialised
        // properties, which can then be compared key by key.
        return JSON.parseObject(JSON.toJSONString(element));
    }
}
