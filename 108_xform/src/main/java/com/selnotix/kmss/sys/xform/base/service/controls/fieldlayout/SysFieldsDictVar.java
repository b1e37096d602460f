/*
 * Builds the list of field nodes that the form designer's field layout offers for one model, named
 * by the request's "modelName" parameter. It first turns the model's data-dictionary properties
 * into nodes keyed by property name, each with a label in the request locale, a type and, for
 * simple properties, a length. It then walks every "fieldIds" entry of each field-layout
 * extension. A field with a dictionary node gets default layout paths from its type, and extension
 * values are laid over them. An id with no dictionary node becomes a new node built only from the
 * extension's parameters.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.fieldlayout;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字段编辑布局变量
 * 
 */
public class SysFieldsDictVar implements IXMLDataBean {

	/**
	 * Returns one node per field id listed in the "com.selnotix.kmss.sys.xform.fieldlayout"
	 * extensions for the model. Dictionary properties not named by any extension are never
	 * returned.
	 */
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {

		String modelName = requestInfo.getParameter("modelName");
		SysDictModel model = SysDataDict.getInstance().getModel(modelName);
		List properties = model.getPropertyList();
		// 从数据字典那边读取的字段
		Map<String, Map<String, String>> dictVal = new HashMap<String, Map<String, String>>();
		for (int i = 0; i < properties.size(); i++) {
			SysDictCommonProperty property = (SysDictCommonProperty) properties
					.get(i);
			// 是否数据字典中设置为显示的字段
			property.isCanDisplay();
			String label = ResourceUtil.getString(property.getMessageKey(),
					requestInfo.getLocale());
			if (!StringUtil.isNull(label)) {
				Map<String, String> node = new HashMap<String, String>();
				node.put("name", property.getName());
				node.put("label", label);
				// The type string set here is what addDefaultPath later matches against to pick
				// the layout paths.
				node.put("type",
						ModelUtil.getPropertyType(modelName, property.getName()));
				if (property instanceof SysDictSimpleProperty) {
					SysDictSimpleProperty pro = (SysDictSimpleProperty) property;
					// Stored as text so addDefaultPath can parse it back; for example a length of
					// 4000 becomes "4000".
					node.put("length",pro.getLength()+"");
				}
				// These placeholders are always overwritten when an extension names the field,
				// because those nodes are the only ones returned.
				node.put("required", "false");
				node.put("unique", "true");

				dictVal.put(property.getName(), node);
			}
		}
		List<Map> rtnVal = new ArrayList<Map>();

		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.xform.fieldlayout", modelName);
		if (extensions == null) {
			return rtnVal;
		}
		for (int j = 0; j < extensions.length; j++) {
			String fieldIds = (String) Plugin.getParamValue(extensions[j],
					"fieldIds");
			String fieldNames = (String) Plugin.getParamValue(extensions[j],
					"fieldNames");
			String formIds = (String) Plugin.getParamValue(extensions[j],
					"formIds");
			// The null defaults below mean that a missing formIds or requiredParams becomes an
			// empty string, a missing required becomes "false", and a missing unique becomes
			// "true".
			formIds = formIds == null ? "" : formIds;
			String required = (String) Plugin.getParamValue(extensions[j],
					"required");
			required = required == null ? "false" : required;
			String unique = (String) Plugin
					.getParamValue(extensions[j], "unique");
			unique = unique == null ? "true" : unique;
			String jspRunProfix = (String) Plugin.getParamValue(extensions[j],
					"jspRunProfix");
			String jspParams = (String) Plugin.getParamValue(extensions[j],
					"jspParams");
			String requiredParams = (String) Plugin.getParamValue(
					extensions[j], "requiredParams");
			requiredParams = requiredParams == null ? "" : requiredParams;
			// Ids are split on a bare comma, so "a,b" yields "a" and "b", while "a, b" yields "a"
			// and " b", and " b" matches no dictionary key.
			String[] fieldIdsArray = fieldIds.split(",");
			for (String fieldId : fieldIdsArray) {
				// 从数据字典中得到的
				Map<String, String> dictField = dictVal.get(fieldId);
				// 只在plugin 配置文件里定义的
				if (dictField == null) {
					// For a plugin-only field, the node is named by its own id and copies the
					// extension's fieldNames string as it stands.
					Map<String, String> node = new HashMap<String, String>();
					node.put("name", fieldId);
					node.put("label", fieldNames);
					node.put("formIds", formIds);
					node.put("required", required);
					node.put("unique", unique);
					node.put("jspParams", jspParams);
					node.put("jspRunProfix", jspRunProfix);
					node.put("requiredParams", requiredParams);
					node.put("extType", "ext_field");
					rtnVal.add(node);
				}
				// 数据字典与插件共有
				else {

					// The defaults are set first so that the non-empty extension paths below can
					// replace them; an empty extension value keeps the default.
					addDefaultPath(dictField);
					dictField.put("formIds", formIds);
					// The same map object is returned each time an id is listed, so if two
					// extensions name one field, both list entries show the values of the later
					// extension.
					dictField.put("extType", "base_field");
					dictField.put("required", required);
					dictField.put("unique", unique);
					dictField.put("requiredParams", requiredParams);
					if (StringUtil.isNotNull(fieldNames)) {
						dictField.put("label", fieldNames);
					}

					/**
					 * 如果在配置文件中定义了路径，则以配置文件为准
					 */
					if (StringUtil.isNotNull(jspParams)) {
						dictField.put("jspParams", jspParams);
					}
					if (StringUtil.isNotNull(jspRunProfix)) {
						dictField.put("jspRunProfix", jspRunProfix);
					}
					rtnVal.add(dictField);
				}

			}

		}
		return rtnVal;
	}

	/**
	 * 按字段类型设置默认的布局路径
	 * 
	 * @param dictField
	 */
	private void addDefaultPath(Map<String, String> dictField) {
		// 文本
		if ("string".equalsIgnoreCase(dictField.get("type"))) {
			// A string of length 2000 or more gets the textarea layout, and anything shorter, or
			// with no length, gets the textbox layout; for example 4000 goes to textarea and 200
			// to textbox.
			if (dictField.get("length") != null
					&& Integer.parseInt(dictField.get("length")) >= 2000) {
				dictField.put("jspParams",
						"sys/xform/designer/fieldlayout/default_layout/textarea/param.jsp");
				dictField.put("jspRunProfix",
						"sys/xform/designer/fieldlayout/default_layout/textarea/textarea");
			} else {
				dictField
						.put("jspParams",
								"sys/xform/designer/fieldlayout/default_layout/textbox/param.jsp");
				dictField
						.put("jspRunProfix",
								"sys/xform/designer/fieldlayout/default_layout/textbox/textbox");
			}

		} else if (isNumber(dictField.get("type"))) {
			dictField
					.put("jspParams",
							"sys/xform/designer/fieldlayout/default_layout/numberbox/param.jsp");
			dictField
					.put("jspRunProfix",
							"sys/xform/designer/fieldlayout/default_layout/numberbox/numberbox");
		} else if ("datetime".equalsIgnoreCase(dictField.get("type"))
				|| "date".equalsIgnoreCase(dictField.get("type"))
				|| "time".equalsIgnoreCase(dictField.get("type"))) {
			dictField
					.put("jspParams",
							"sys/xform/designer/fieldlayout/default_layout/datebox/param.jsp");
			dictField
					.put("jspRunProfix",
							"sys/xform/designer/fieldlayout/default_layout/datebox/datebox");
		} else if ("com.selnotix.kmss.sys.organization.model.SysOrgElement"
				.equalsIgnoreCase(dictField.get("type"))
				|| "com.selnotix.kmss.sys.organization.model.SysOrgPerson"
						.equalsIgnoreCase(dictField.get("type"))) {
			dictField
					.put("jspParams",
							"sys/xform/designer/fieldlayout/default_layout/addressbox/param.jsp");
			dictField
					.put("jspRunProfix",
							"sys/xform/designer/fieldlayout/default_layout/addressbox/addressbox");
		} else {
			dictField
					.put("jspParams",
							"sys/xform/designer/fieldlayout/default_layout/param.jsp");
			dictField
					.put("jspRunProfix",
							"sys/xform/designer/fieldlayout/default_layout/default");
		}
	}

	/**
	 * Only these four type names, in any letter case, count as numeric.
	 */
	private boolean isNumber(String type) {
		if ("Integer".equalsIgnoreCase(type)
				|| "Long".equalsIgnoreCase(type)
				|| "Double".equalsIgnoreCase(type)
				|| "BigDecimal".equalsIgnoreCase(type)) {
			return true;
		}
		return false;
	}
}
