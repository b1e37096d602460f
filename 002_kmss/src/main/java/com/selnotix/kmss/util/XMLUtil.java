/*
 * Builds, parses and serializes dom4j XML documents, converts text to and from base64 over UTF-8
 * bytes, and turns XML text into net.sf.json structures. For conversion, convertXML2JSON parses
 * with readXML and hands the root to parseObjectElement. That method recurses through
 * parseChildElement, which returns a leaf's text, a JSONArray when isArray finds all children
 * share one name, or another object otherwise.
 */
package com.selnotix.kmss.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * XML操作工具类
 *
 */
public class XMLUtil {
    /**
     * 创建XML文档对象
     * @return    XML文档
     */
    public static Document createDocument() {
        // The declared encoding only affects the XML declaration written when the document is
        // serialized.
        Document document = DocumentHelper.createDocument();
        document.setXMLEncoding("UTF-8");
        return document;
    }

    /**
     * 文本内容解析为XML文档对象
     * @param xml    新文档内容
     * @return        XML文档对象
     */
    public static Document readXML(String xml) throws Exception {

        // A null xml makes the StringReader constructor throw NullPointerException, and malformed
        // text surfaces as a DocumentException from read.
        StringReader in = new StringReader(xml);
        SAXReader reader = new SAXReader();
        // 禁止解析外部实体和外部DTD
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(in);
    }

    /**
     * 新建XML文本内容
     * @param parent    父级节点
     * @param name        子节点名称
     * @param text        新节点内容
     */
    public static void createNode(Branch parent, String name, Object text) {
        // A null parent is silently ignored, and a null text still adds the element, with empty
        // content.
        if (parent == null)
            return;
        if (text == null)
            text = "";
        parent.addElement(name).setText(text.toString());
    }

    /**
     * 新建XML文本内容
     * @param parent    父级节点
     * @param name        子节点名称
     * @param text        新节点内容
     */
    public static void createNodeCDATA(Branch parent, String name, Object text) {
        if (parent == null)
            return;
        if (text == null)
            text = "";
        // CDATA keeps characters such as < and & literal instead of escaping them as setText does.
        parent.addElement(name).addCDATA(text.toString());
    }

    /**
     * 获取子节点内容
     * @param parent        父级节点
     * @param node            子节点名称
     * @return                返回子节点内容
     */
    public static String getNodeText(Element parent, String node) {
        if (parent == null)
            return null;
        // When StringUtil.isNull accepts the name, the parent's own text is returned instead of a
        // child's.
        if (StringUtil.isNull(node))
            return parent.getText();
        // Only the first child with this name is read; an absent child yields null rather than an
        // empty string.
        Element child = parent.element(node);
        if (child == null)
            return null;
        return child.getText();
    }

    /**
     * 格式化输出XML文档
     * @param  node        XML文档/XML子节点
     * @param  formater    是否格式化
     * @return             XML内容
     */
    public static String printXML(Node node, boolean formater) throws Exception {
        StringWriter out = new StringWriter();
        if (formater) {
            OutputFormat format = new OutputFormat();
            format.setNewlines(true);
            format.setIndent(true);
            format.setIndent("\t");
            XMLWriter writer = new XMLWriter(out, format);
            writer.write(node);
        } else {
            // Without formatting, the node's own compact serialization is written unchanged.
            node.write(out);
        }
        return out.toString();
    }

    /**
     * 将以UTF-8为标准的字符串内容转为base64编码内容
     * @param xml
     * @return
     * @throws Exception
     */
    public static String base64Encode(String xml) throws Exception {
        // Inputs rejected by StringUtil.isNotNull return null rather than an encoded string.
        if (StringUtil.isNotNull(xml)) {
            BASE64Encoder encoder = new BASE64Encoder();
            return encoder.encode(xml.getBytes("UTF-8"));
        }
        return null;
    }

    /**
     * 将以base64编码为标准的字符串内容转为以UTF-8为标准的内容
     * @param base64Str
     * @return
     * @throws Exception
     */
    public static String base64Decode(String base64Str) throws Exception {
        if (StringUtil.isNotNull(base64Str)) {
            BASE64Decoder decoder = new BASE64Decoder();
            // Reverses base64Encode: the decoded bytes are read back as UTF-8 text.
            byte[] decodeBuffer = decoder.decodeBuffer(base64Str);
            return new String(decodeBuffer, "UTF-8");
        }
        return null;
    }

    /**
     * The root element's own name is dropped from the result.
     */
    public static JSONObject convertXML2JSON(String xml) throws Exception {
        Document doc = readXML(xml);
        // The root always maps to an object keyed by its children's names, so a leaf root gives
        // an empty object.
        return parseObjectElement(doc.getRootElement());
    }

    private static Object parseChildElement(Element node) {
        List<?> childList = node.elements();
        if (childList.isEmpty()) {
            return node.getText();
        }
        // A node whose children all share one name, ignoring case, becomes an array. For example,
        // <w><i>1</i><I>2</I></w> gives ["1","2"], and a single child <w><x>1</x></w> also gives
        // ["1"].
        if (isArray(node)) {
            JSONArray json = new JSONArray();
            for (Object childObject : childList) {
                Element child = (Element) childObject;
                json.add(parseChildElement(child));
            }
            return json;
        }
        return parseObjectElement(node);
    }

    private static JSONObject parseObjectElement(Element node) {
        List<?> childList = node.elements();
        JSONObject json = new JSONObject();
        for (Object childObject : childList) {
            Element child = (Element) childObject;
            String key = child.getName();
            // Names are matched case-sensitively here. For <r><a>1</a><a>2</a><b>x</b></r> the
            // result is {"a":["1","2"],"b":"x"}. Repeated elements contribute only getText, so any
            // nested children inside them are not converted.
            if (node.elements(key).size() == 1) {
                json.put(key, parseChildElement(child));
            } else {
                // optJSONArray returns null for the first occurrence of a repeated name, so the
                // array is created then and extended on later passes.
                JSONArray ja = json.optJSONArray(key);
                if (ja == null) {
                    ja = new JSONArray();
                }
                ja.add(child.getText());
                json.put(key, ja);
            }
        }
        return json;
    }

    /**
     * Precondition: node has at least one child element, otherwise ite.next throws
     * NoSuchElementException. parseChildElement guarantees this by returning early on an empty
     * child list.
     */
    private static boolean isArray(Element node) {
        Iterator<?> ite = node.elementIterator();
        String key = ((Element) ite.next()).getName();
        while (ite.hasNext()) {
            Element nextNode = (Element) ite.next();
            if (!key.equalsIgnoreCase(nextNode.getName())) {
                return false;
            }
        }
        return true;
    }
}
