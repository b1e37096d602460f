/*
 * Converts XML messages into JSON strings with top-level keys "in" and "out", plus "fault" for
 * SOAP. For SAP-style JCo XML it maps field elements to name/value pairs and structures to nested
 * objects. Tables become arrays of record objects, filed under in or out by their isin attribute.
 * For SOAP it finds the Envelope/Body under the Input, Output and Fault paths, using namespace
 * prefixes read from the document, and hands each body to RecursionUtil.
 */
package com.selnotix.kmss.tic.core.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;

/**
 * xml报文转json util
 */
public class XmlConvertToJsonUtil {

    /**
     * XPath prefixes for the sections searched by soapXmlConvertToJson; each is joined with the
     * SOAP Envelope/Body path in getXmlBodyElement.
     */
    public final static String INPUT = "//Input";
    public final static String OUTPUT = "//Output";
    public final static String FAULT = "//Fault";

    /**
     * 解析xml文本，不加载外部实体
     */
    private static Document parseXml(String text) throws Exception {
        // The three features turn off external general entities, external parameter entities and
        // external DTD loading before the text is read.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }

    /**
     * sap xml转json
     *
     * @param xmlStr xml
     * @return json
     * @throws Exception 异常
     */

    public static String sapXmlConvertToJson(String xmlStr) throws Exception {
        // 初始化xml文本信息
        Document document = parseXml(xmlStr);
        // The ordered JSONObject keeps the keys in insertion order, so "in" is serialized before
        // "out".
        JSONObject rtnJson = new JSONObject(true);
        // 入参，导入的信息
        JSONObject importJo = new JSONObject();
        // Each field becomes name to text value; for example <field name="A">1</field> gives
        // {"A":"1"}. A later field with the same name overwrites an earlier one.
        List<Element> fieldNodes = (List) document.selectNodes("//jco/import/field");
        if (fieldNodes != null && fieldNodes.size() > 0) {
            for (Element field : fieldNodes) {
                importJo.put(field.attributeValue("name"), field.getStringValue());
            }
        }

        List<Element> structureNodes = (List) document.selectNodes("//jco/import/structure");
        if (structureNodes != null && structureNodes.size() > 0) {
            for (Element structure : structureNodes) {
                String structureName = structure.attributeValue("name");
                JSONObject structureOj = new JSONObject();
                recursionPaseXmlToJSON(structure, structureOj);
                importJo.put(structureName, structureOj);
            }

        }
        // 出参
        JSONObject exportJo = new JSONObject();
        // 出参的基础字段
        List<Element> fieldNodes_out = (List) document.selectNodes("//jco/export/field");
        if (fieldNodes_out != null && fieldNodes_out.size() > 0) {
            for (Element field : fieldNodes_out) {
                exportJo.put(field.attributeValue("name"), field.getStringValue());
            }
        }

        // 出参的对象
        List<Element> structureNodes_out = (List) document.selectNodes("//jco/export/structure");
        if (structureNodes_out != null && structureNodes_out.size() > 0) {
            for (Element structure : structureNodes_out) {
                String structureName = structure.attributeValue("name");
                JSONObject structureOj = new JSONObject();
                // 递归解析对象
                recursionPaseXmlToJSON(structure, structureOj);
                exportJo.put(structureName, structureOj);
            }
        }
        // 表格（数组）数据
        List<Element> tableNodes = (List) document.selectNodes("//tables/table");
        if (tableNodes != null && tableNodes.size() > 0) {
            for (Element table : tableNodes) {
                String tableName = table.attributeValue("name");
                JSONArray arrayJo = new JSONArray();
                List<Element> records = (List) table.selectNodes("records");
                if (records != null && records.size() > 0) {
                    // 循环records
                    for (Element record : records) {
                        List<Element> fields = (List) record.selectNodes("field");
                        // Records without field children are skipped rather than added as empty
                        // objects.
                        if (fields != null && fields.size() > 0) {
                            JSONObject fieldJo = new JSONObject();
                            // 循环field
                            for (Element field : fields) {
                                fieldJo.put(field.attributeValue("name"), field.getStringValue());
                            }
                            arrayJo.add(fieldJo);
                        }
                    }
                }
                // isin为0时是出参，否则是入参
                if ("0".equals(table.attributeValue("isin"))) {
                    exportJo.put(tableName, arrayJo);
                } else {
                    importJo.put(tableName, arrayJo);
                }
            }
        }

        rtnJson.put("in", importJo);
        rtnJson.put("out", exportJo);
        // Field names are quoted in the output.
        return JSON.toJSONStringZ(rtnJson, SerializeConfig.getGlobalInstance(), SerializerFeature.QuoteFieldNames);
    }

    /**
     * 迭代 递归
     *
     * @param structure  元素
     * @param structureOj json对象
     */

    public static void recursionPaseXmlToJSON(Element structure, JSONObject structureOj) {
        // Only direct field and structure children are read; each child structure recurses into a
        // new nested object stored under its name attribute.
        List<Element> fields = (List) structure.selectNodes("field");
        if (fields != null && fields.size() > 0) {
            for (Element field : fields) {
                structureOj.put(field.attributeValue("name"), field.getStringValue());
            }
        }

        List<Element> structures = (List) structure.selectNodes("structure");
        if (structures != null && structures.size() > 0) {
            for (Element structureNode : structures) {
                String structureName = structureNode.attributeValue("name");
                JSONObject structureChildJo = new JSONObject();
                XmlConvertToJsonUtil.recursionPaseXmlToJSON(structureNode, structureChildJo);
                structureOj.put(structureName, structureChildJo);
            }
        }
    }

    /**
     * 获取Fault元素
     *
     * @param document      文本
     * @param soapNameSpace 命名空间
     * @return fault 元素
     */

    public static Element getXMLFaultElement(Document document, Map<String, String> soapNameSpace) {
        // Only namespace prefixes starting with "soap" are tried, and the loop stops at the first
        // prefix whose Envelope/Body/Fault exists; HashMap key order decides which prefix is tried
        // first.
        Set<String> soapNames = soapNameSpace.keySet();
        Iterator<String> it = soapNames.iterator();
        Element xmlNode = null;
        Object xmlNodeObj = null;
        while (it.hasNext() && (xmlNodeObj == null)) {
            String soap = it.next();
            if (soap.startsWith("soap")) {
                xmlNodeObj = document.selectSingleNode("//" + soap + ":Envelope/" + soap + ":Body/" + soap + ":Fault");
            }
        }
        if (xmlNodeObj != null) {
            xmlNode = (Element) xmlNodeObj;
        }
        return xmlNode;
    }

    public static Element getXmlBodyElement(String path, Document document, Map<String, String> soapNameSpace) {
        Element xmlNode = null;
        // With no namespace map given, one is built from the node at path and its prefixes are
        // also declared on the root element, so the prefixed XPath below can resolve.
        if (soapNameSpace == null) {
            soapNameSpace = getXmlNamespaceSetToDocument(path, document);
        }
        Set<String> soapNames = soapNameSpace.keySet();

        Iterator<String> it = soapNames.iterator();

        Object xmlNodeObj = null;
        while (it.hasNext() && (xmlNodeObj == null)) {
            String soap = it.next();
            // Example: with prefix "soapenv" and path "//Output", the query is
            // "//Output/soapenv:Envelope/soapenv:Body"; prefixes such as "xsi" are skipped.
            if (soap.startsWith("soap")) {
                if (StringUtil.isNotNull(path)) {
                    xmlNodeObj = document.selectSingleNode(
                            path + "/" + soap + ":Envelope/" + soap + ":Body");
                } else {
                    xmlNodeObj = document.selectSingleNode("//" + soap + ":Envelope/" + soap + ":Body");
                }
            }
        }
        if (xmlNodeObj != null) {
            xmlNode = (Element) xmlNodeObj;
        }
        return xmlNode;
    }

    /**
     * soap转json
     *
     * @param resultXml soap报文
     * @return json的数据类型
     */
    public static String soapXmlConvertToJson(String resultXml) throws Exception {
        JSONObject rtn = new JSONObject(true);
        Document document = parseXml(resultXml);
        // Each of the three sections is looked up separately, and a section that is absent leaves
        // its JSON value null.
        Element inputNode = getXmlBodyElement(INPUT, document, null);
        JSONObject inputJson = null;
        if (inputNode != null) {
            // The non-greedy, dot-all pattern strips every XML comment, including multi-line ones,
            // before the body is converted.
            inputJson = RecursionUtil.paseXmlToJson(inputNode.asXML().replaceAll("(?s)<\\!\\-\\-.+?\\-\\->", ""));
        }
        Element outputNode = getXmlBodyElement(OUTPUT, document, null);
        JSONObject outputJson = null;
        if (outputNode != null) {
            outputJson = RecursionUtil.paseXmlToJson(outputNode.asXML().replaceAll("(?s)<\\!\\-\\-.+?\\-\\->", ""));
        }
        Element faultNode = getXmlBodyElement(FAULT, document, null);
        JSONObject faultJson = null;
        if (faultNode != null) {
            faultJson = RecursionUtil.paseXmlToJson(faultNode.asXML().replaceAll("(?s)<\\!\\-\\-.+?\\-\\->", ""));
        }
        // Keys are always put, but with only QuoteFieldNames set fastjson leaves out keys whose
        // value is null, so absent sections do not appear in the string.
        rtn.put("in", inputJson);
        rtn.put("out", outputJson);
        rtn.put("fault", faultJson);
        return JSON.toJSONStringZ(rtn, SerializeConfig.getGlobalInstance(), SerializerFeature.QuoteFieldNames);
    }

    /**
     * Returns prefix-to-URI pairs declared on the first child element of the node at path, or an
     * empty map if path matches nothing. That node must then have at least one child element, or
     * get(0) throws IndexOutOfBoundsException.
     */
    public static Map<String, String> getXmlNamespaceSetToDocument(String path, Document document) {
        Map<String, String> soapNamespace = new HashMap<>();

        Element selectSingleNode = (Element) document.selectSingleNode(path);
        if (selectSingleNode == null) {
            return soapNamespace;
        }
        List<Namespace> namespaces = selectSingleNode.elements().get(0).declaredNamespaces();
        for (Namespace namespace : namespaces) {
            String name = namespace.getPrefix();
            String uri = namespace.getURI();
            soapNamespace.put(name, uri);
            // Each declared prefix is also added to the root element so later XPath queries that
            // use it can resolve.
            document.getRootElement().addNamespace(name, namespace.getStringValue());
        }
        return soapNamespace;
    }
}
