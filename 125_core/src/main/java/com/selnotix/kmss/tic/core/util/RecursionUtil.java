package com.selnotix.kmss.tic.core.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * JSON与XML报文互转: each key is an element, an object its child elements, an array repeats the
 * element, any other value its text; elements back to JSON the same way.
 */
public class RecursionUtil {

	/**
	 * JSON对象转XML字符串, e.g. {"a":{"b":["1","2"]}} becomes "&lt;a&gt;&lt;b&gt;1&lt;/b&gt;&lt;b&gt;2&lt;/b&gt;&lt;/a&gt;".
	 */
	public static String paseJsonCreateXmlString(JSONObject jo) {
		StringBuilder sb = new StringBuilder();
		if (jo != null) {
			for (Map.Entry<String, Object> entry : jo.entrySet()) {
				appendXml(sb, entry.getKey(), entry.getValue());
			}
		}
		return sb.toString();
	}

	private static void appendXml(StringBuilder sb, String name, Object value) {
		if (value instanceof JSONArray) {
			for (Object item : (JSONArray) value) {
				appendXml(sb, name, item);
			}
			return;
		}
		sb.append('<').append(name).append('>');
		if (value instanceof JSONObject) {
			sb.append(paseJsonCreateXmlString((JSONObject) value));
		} else if (value != null) {
			sb.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</").append(name).append('>');
	}

	/**
	 * XML字符串转JSON字符串
	 */
	public static String paseXMLTransJson(String xml) throws DocumentException {
		return paseXmlToJson(xml).toJSONString();
	}

	/**
	 * XML字符串转JSON对象: the root element's name keys its value.
	 */
	public static JSONObject paseXmlToJson(String xml) throws DocumentException {
		Element root = DocumentHelper.parseText(xml).getRootElement();
		JSONObject jo = new JSONObject(true);
		jo.put(root.getName(), elementValue(root));
		return jo;
	}

	private static Object elementValue(Element element) {
		List<Element> children = element.elements();
		if (children.isEmpty()) {
			return element.getTextTrim();
		}
		JSONObject jo = new JSONObject(true);
		for (Element child : children) {
			Object value = elementValue(child);
			if (element.elements(child.getName()).size() > 1) {
				if (!jo.containsKey(child.getName())) {
					jo.put(child.getName(), new JSONArray());
				}
				jo.getJSONArray(child.getName()).add(value);
			} else {
				jo.put(child.getName(), value);
			}
		}
		return jo;
	}
}
