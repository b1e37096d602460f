package com.selnotix.kmss.tic.core.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.tic.core.mapping.service.ITicCoreMappingMetaParse;
import com.selnotix.kmss.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * JSON与XML报文互转: each key is an element, an object its child elements, an array repeats the
 * element, any other value its text; elements back to JSON the same way. It also builds a function's
 * input from a mapping (items {name, type, field_value, hidden_value, children}) and writes its
 * output back into the form.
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

	/**
	 * 表单映射转函数入参: each item's field_value is a formula on the form; an item with children
	 * becomes an object, or for an array type a list of objects, one a detail row. With tableId
	 * set, the caller left one row in that detail table, and a list value gives that row.
	 */
	public static void recursionPaseFormArrayJsonTransModelJson(JSONArray cfgArray, JSONObject modelJo,
			FormulaParser parser, String tableId) throws Exception {
		if (cfgArray == null) {
			return;
		}
		for (Object o : cfgArray) {
			JSONObject item = (JSONObject) o;
			String name = item.getString("name");
			String type = item.getString("type");
			JSONArray children = item.getJSONArray("children");
			if (children != null && !children.isEmpty()) {
				if (type != null && type.startsWith("array")) {
					modelJo.put(name, formRows(children, parser));
				} else {
					JSONObject child = new JSONObject(true);
					recursionPaseFormArrayJsonTransModelJson(children, child, parser, tableId);
					modelJo.put(name, child);
				}
				continue;
			}
			Object value = formValue(item, parser);
			if (value instanceof List && tableId != null && type != null && !type.startsWith("array")) {
				List<?> list = (List<?>) value;
				value = list.isEmpty() ? null : list.get(0);
			}
			modelJo.put(name, value instanceof List ? new JSONArray((List<Object>) value) : value);
		}
	}

	private static Object formValue(JSONObject item, FormulaParser parser) throws Exception {
		String formula = item.getString("field_value");
		if (StringUtil.isNull(formula)) {
			return null;
		}
		return parser.parseValueScript(formula);
	}

	/** One object per detail row: a list value of a child gives that child's value in each row. */
	private static JSONArray formRows(JSONArray children, FormulaParser parser) throws Exception {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		int rows = -1;
		for (Object o : children) {
			JSONObject child = (JSONObject) o;
			Object value = formValue(child, parser);
			values.put(child.getString("name"), value);
			if (value instanceof List) {
				rows = Math.max(rows, ((List<?>) value).size());
			}
		}
		if (rows < 0) {
			rows = 1;
		}
		JSONArray array = new JSONArray();
		for (int i = 0; i < rows; i++) {
			JSONObject row = new JSONObject(true);
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				Object value = entry.getValue();
				if (value instanceof List) {
					List<?> list = (List<?>) value;
					value = i < list.size() ? list.get(i) : null;
				}
				row.put(entry.getKey(), value);
			}
			array.add(row);
		}
		return array;
	}

	private interface FieldSetter {
		void setFieldValue(String fieldName, Object value) throws Exception;
	}

	/**
	 * 函数出参写回表单: each leaf's field_value (or, when empty, its own path "$a.b$") is read from
	 * the result and set into the form field named by hidden_value ("$fd_x$").
	 */
	public static void paseCfExportToForm(JSONArray cfExportJo, FormulaParser outParser,
			final ISysMetadataParser metadataParser, final IBaseModel mainModel) throws Exception {
		exportToForm(cfExportJo, null, outParser, new FieldSetter() {
			@Override
			public void setFieldValue(String fieldName, Object value) throws Exception {
				metadataParser.setFieldValue(mainModel, fieldName, value);
			}
		});
	}

	public static void paseCfExportToForm(JSONArray cfExportJo, FormulaParser outParser,
			final ITicCoreMappingMetaParse metaParse, final IBaseModel mainModel) throws Exception {
		exportToForm(cfExportJo, null, outParser, new FieldSetter() {
			@Override
			public void setFieldValue(String fieldName, Object value) throws Exception {
				metaParse.setFieldValue(mainModel, fieldName, value);
			}
		});
	}

	private static void exportToForm(JSONArray cfExportJo, String parentPath, FormulaParser outParser,
			FieldSetter setter) throws Exception {
		if (cfExportJo == null) {
			return;
		}
		for (Object o : cfExportJo) {
			JSONObject item = (JSONObject) o;
			String path = parentPath == null ? item.getString("name") : parentPath + "." + item.getString("name");
			JSONArray children = item.getJSONArray("children");
			if (children != null && !children.isEmpty()) {
				exportToForm(children, path, outParser, setter);
				continue;
			}
			String field = item.getString("hidden_value");
			if (StringUtil.isNull(field) || field.length() < 2) {
				continue;
			}
			String formula = item.getString("field_value");
			if (StringUtil.isNull(formula)) {
				formula = "$" + path + "$";
			}
			setter.setFieldValue(field.substring(1, field.length() - 1), outParser.parseValueScript(formula));
		}
	}

	/**
	 * The array parameters of a function's input, by path: an array of objects gets one object a
	 * row, row i holding each child's i-th value; an array of values gets the values.
	 */
	public static Map<String, JSONArray> buildArrayFields(JSONArray arrayIn, Map<String, List<String>> paramsMap) {
		Map<String, JSONArray> arrays = new LinkedHashMap<String, JSONArray>();
		collectArrays("", arrayIn, paramsMap, arrays);
		return arrays;
	}

	private static void collectArrays(String parentPath, JSONArray fields, Map<String, List<String>> paramsMap,
			Map<String, JSONArray> arrays) {
		if (fields == null) {
			return;
		}
		for (Object o : fields) {
			JSONObject field = (JSONObject) o;
			String path = parentPath + field.getString("name");
			String type = field.getString("type");
			JSONArray children = field.getJSONArray("children");
			if (type == null || !type.startsWith("array")) {
				collectArrays(path + ".", children, paramsMap, arrays);
				continue;
			}
			JSONArray array = new JSONArray();
			if (children == null || children.isEmpty()) {
				List<String> values = paramsMap.get(path);
				if (values != null) {
					for (String value : values) {
						array.add(typedValue(type.substring("array".length()).toLowerCase(), value));
					}
				}
			} else {
				int rows = 0;
				for (Object c : children) {
					List<String> values = paramsMap.get(path + "." + ((JSONObject) c).getString("name"));
					rows = Math.max(rows, values == null ? 0 : values.size());
				}
				for (int i = 0; i < rows; i++) {
					JSONObject row = new JSONObject(true);
					for (Object c : children) {
						JSONObject child = (JSONObject) c;
						List<String> values = paramsMap.get(path + "." + child.getString("name"));
						if (values != null && i < values.size()) {
							row.put(child.getString("name"), typedValue(child.getString("type"), values.get(i)));
						}
					}
					array.add(row);
				}
			}
			arrays.put(path, array);
		}
	}

	private static Object typedValue(String type, String value) {
		if (StringUtil.isNull(value)) {
			return value;
		}
		if ("int".equals(type)) {
			return Integer.valueOf(value);
		}
		if ("long".equals(type)) {
			return Long.valueOf(value);
		}
		if ("double".equals(type)) {
			return Double.valueOf(value);
		}
		if ("boolean".equals(type)) {
			return Boolean.valueOf(value);
		}
		return value;
	}

	/**
	 * A function's input from its parameter tree: only the paths in fieldsSet are given, a value
	 * from paramsMap, an array from arraysMap, an object from its children.
	 */
	public static void recursionPaseArrayJsonToJson(String parentPath, JSONArray arrayIn, JSONObject dataIn,
			Map<String, List<String>> paramsMap, Set<String> fieldsSet, Map<String, JSONArray> arraysMap) {
		if (arrayIn == null) {
			return;
		}
		for (Object o : arrayIn) {
			JSONObject field = (JSONObject) o;
			String name = field.getString("name");
			String path = StringUtil.isNull(parentPath) ? name : parentPath + "." + name;
			if (!fieldsSet.contains(path)) {
				continue;
			}
			if (arraysMap.containsKey(path)) {
				dataIn.put(name, arraysMap.get(path));
			} else if (field.getJSONArray("children") != null && !field.getJSONArray("children").isEmpty()) {
				JSONObject child = new JSONObject(true);
				recursionPaseArrayJsonToJson(path, field.getJSONArray("children"), child, paramsMap, fieldsSet,
						arraysMap);
				dataIn.put(name, child);
			} else {
				List<String> values = paramsMap.get(path);
				if (values != null && !values.isEmpty()) {
					dataIn.put(name, typedValue(field.getString("type"), values.get(0)));
				}
			}
		}
	}
}
