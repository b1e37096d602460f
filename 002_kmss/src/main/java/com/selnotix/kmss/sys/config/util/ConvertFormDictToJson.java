/*
 * Turns a loaded form object, or a page of model rows, into JSON trees shaped by the data
 * dictionary entry of their model class. For one form, formDictToJsonObject looks up the
 * dictionary and the form-to-model mapping, picks the properties to emit through getKeyProperty
 * and shouldIncludeProperty, writes each value into a flat "data" object, and describes each field
 * in a "$meta" children array. pageDictToJsonObject does the same for list rows using a per-model
 * list display configuration. getDictConfig reads both the "main" and "list" configurations from
 * the web-service dictionary config service. The remaining helpers build enum option maps, failure
 * envelopes, evaluation trees and the final string form.
 */
package com.selnotix.kmss.sys.config.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.dict.SysDictModelProperty;
import com.selnotix.kmss.sys.config.dict.SysDictSimpleProperty;
import com.selnotix.kmss.sys.config.util.enums.JsonErrorCode;
import com.selnotix.kmss.sys.evaluation.model.SysEvaluationMain;
import com.selnotix.kmss.sys.evaluation.model.SysEvaluationReply;
import com.selnotix.kmss.sys.evaluation.service.ISysEvaluationMainService;
import com.selnotix.kmss.sys.evaluation.service.ISysEvaluationReplyService;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.sys.webservice2.model.SysWebserviceDictConfig;
import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceDictConfigService;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.sunbor.web.tag.Page;
import com.sunbor.web.tag.enums.Type;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state beyond its logger, and every method builds fresh JSON objects, so one instance
 * can serve repeated calls.
 */
public class ConvertFormDictToJson {

	private final Logger logger = LoggerFactory.getLogger(ConvertFormDictToJson.class);

	/**
	 * 主表单对象转换
	 * 
	 * @param form
	 * @param request
	 * @return
	 */
	public JSONObject formDictToJsonObject(Object form,
			HttpServletRequest request) {
		// Passing false with two null lists makes the private method set dictConfigEnable, so only
		// the properties named in the stored "main" display configuration are emitted, and a model
		// with no stored configuration row answers DICT_NO_SET.
		return formDictToJsonObject(form, request, false, null, null);
	}

	/**
	 * 主表单对象转换
	 * 
	 * @param form
	 * @param request
	 * @return
	 */
	public JSONObject formDictToJsonObject(ActionForm form,
			HttpServletRequest request, List<String> includeProperties, List<String> excludeProperties) {
		// With both lists null, every property the mapping knows is emitted and the stored
		// configuration is never read; if either list is given, shouldIncludeProperty filters by
		// it instead. For example, include ["docSubject"] with exclude null emits docSubject alone
		// among filtered kinds, while id properties are never filtered.
		boolean includeAllProperties = false;
		if (includeProperties == null && excludeProperties == null) {
			includeAllProperties = true;
		}
		return formDictToJsonObject(form, request, includeAllProperties, includeProperties, excludeProperties);
	}

	private JSONObject formDictToJsonObject(Object form,
			HttpServletRequest request, boolean includeAllProperties,
			List<String> includeProperties, List<String> excludeProperties) {
		// The cast requires an IExtendForm; the public overload typed Object relies on its callers
		// passing such a form.
		IExtendForm eForm = (IExtendForm) form;
		// 判断文档是否存在
		if (StringUtil.isNull(eForm.getFdId())) {
			// A form without an fdId counts as a missing document, and this is checked before any
			// dictionary or request work.
			return JsonOutput.returnMsg(JsonErrorCode.DOC_NOT_FOUND, null);
		}
		// j_dataMeta decides below which nodes are attached: "all", "data" (also used when the
		// parameter is absent or empty) or "meta".
		String j_dataMeta = request.getParameter("j_dataMeta");
		// 声明数据节点
		JSONObject dataObject = new JSONObject(true);
		// 声明元数据节点
		JSONObject metaObject = new JSONObject(true);
		// metaDataObject describes the whole form, and its "children" array later collects one
		// descriptor per emitted property.
		JSONObject metaDataObject = new JSONObject(true);
		// 返回节点
		JSONObject jsonObject = JsonOutput.returnMsg(JsonErrorCode.SUCCESS,
				dataObject);
		// 获取form中的java类名
		String className = eForm.getModelClass().getName();
		// 获取词典信息
		SysDictModel dict = SysDataDict.getInstance().getModel(className);
		// 将form对象属性值放到map中
		FormModelAttrsUtil attrUtil = new FormModelAttrsUtil();
		// attrMap holds the form's attributes by name; every value written to the data node is
		// looked up here, so an attribute missing from this map gives a null value or a skipped
		// property.
		Map attrMap = new HashMap();
		attrMap = attrUtil.getClassAttrs(attrMap, eForm);
		// Without a dictionary entry for the model class, the success envelope is returned with an
		// empty data node.
		if (dict != null) {
			// baseObject is the flat data node: it takes plain form keys, "list[0].field" style
			// keys for detail rows and "attachmentForms.<name>" keys for attachments.
			JSONObject baseObject = new JSONObject(true);

			Map dictConfig = null;
			boolean dictConfigEnable = false;
			// Only the single-argument public overload reaches this branch; on the explicit-list
			// and include-all paths dictConfig stays null, and shouldIncludeProperty relies on
			// that.
			if (!includeAllProperties && includeProperties == null && excludeProperties == null) {
				dictConfigEnable = true;
				try {
					// 获取文档词典配置信息
					dictConfig = getDictConfig(className, "main");
					// A null result means no configuration row exists for the model; an empty map
					// (row present, no property list) is accepted and later means that every
					// property is included.
					if (dictConfig == null) {
						return JsonOutput.returnMsg(JsonErrorCode.DICT_NO_SET,
								dataObject);
					}
				} catch (Exception e) {
					logger.error(
							"获取" + className + "中的配置信息出错！", e);
					return JsonOutput
							.returnMsg(JsonErrorCode.DICT_CONFIG_ERROR, null);
				}
			}
			// 根据j_dataMeta的值判断返回的节点
			if ("all".equals(j_dataMeta)) {
				dataObject.put("data", baseObject);
				dataObject.put("$meta", metaObject);
				metaObject.put("data", metaDataObject);
			} else if ("data".equals(j_dataMeta) || StringUtil.isNull(j_dataMeta)) {
				dataObject.put("data", baseObject);
			} else if ("meta".equals(j_dataMeta)) {
				dataObject.put("$meta", metaObject);
				metaObject.put("data", metaDataObject);
			}

			metaDataObject.put("key", "data");
			metaDataObject.put("dataType", "object");
			metaDataObject.put("subDataType", className);
			metaDataObject.put("model", className);
			metaDataObject.put("isForm", true);
			
			// The message key has the form "bundle:key". For example "sys-doc:doc.title" calls
			// getString("doc.title", "sys-doc"); a key with fewer than two parts gets no label,
			// and parts after the second are ignored.
			if (StringUtil.isNotNull(dict.getMessageKey())) {
				String[] key = dict.getMessageKey().split(":");
				if (key.length >= 2) {
					String label = ResourceUtil.getString(key[1], key[0]);
					metaDataObject.put("label", label);
				}
			}
			
			// childList is attached first and filled in the iteration order of keyPropertyMap, so
			// the descriptors follow the configured order when a stored configuration is used.
			JSONArray childList = new JSONArray();
			metaDataObject.put("children", childList);

			List<SysDictCommonProperty> propertyList = dict.getPropertyList();
			List<SysDictAttachmentProperty> attachmentPropertyList = dict
					.getAttachmentPropertyList();
			// 获取映射关系
			Map mappingMap = attrUtil.mappingAnalysis(className);
			// The mapping analysis yields four maps. baseMap maps a model property to a form key
			// string or to a ModelConvertor_Common. modelMap maps an object property to a map from
			// sub-property to form key. modelKeysMap has the same shape for object lists.
			// detailMap maps a list property to the form attribute that holds its detail forms.
			Map baseMap = (Map) mappingMap.get("baseMap");
			Map modelMap = (Map) mappingMap.get("modelMap");
			Map detailMap = (Map) mappingMap.get("detailMap");
			Map modelKeysMap = (Map) mappingMap.get("modelKeysMap");

			Map attMap = null;
			// Only forms implementing IAttachmentForm supply attachment data; for other forms,
			// attachment properties still get a meta descriptor but no data entry.
			if (eForm instanceof IAttachmentForm) {
				attMap = ((IAttachmentForm) eForm).getAttachmentForms();
			}

			// On the stored-config path the key map holds only configured names in configured
			// order; otherwise it holds the dictionary properties the mapping relates to, plus
			// every attachment property.
			Map keyPropertyMap = getKeyProperty(dictConfig, dict, attrUtil);

			Iterator<Entry<String, Object>> ite = keyPropertyMap.entrySet()
					.iterator();
			while (ite.hasNext()) {
				Entry<String, Object> keyPropertyEntry = ite.next();
				Object property = keyPropertyEntry.getValue();
				if (property instanceof SysDictSimpleProperty) {
					SysDictSimpleProperty simpleProperty = (SysDictSimpleProperty) property;
					String name = simpleProperty.getName();
					// When a non-empty stored configuration drives the key map, every name in it
					// passes this check; on the other paths the explicit lists or include-all
					// decide.
					if (!shouldIncludeProperty(name, includeAllProperties, dictConfigEnable, dictConfig, includeProperties, excludeProperties)) {
						continue;
					}
					JSONObject simpleJsonObj = new JSONObject(true);
					Object obj = null;
					// 基本类型
					 {
						// The value is resolved in three steps. A converter in baseMap supplies
						// the form key through getTPropertyName and a date pattern through
						// "date.format." plus the date type. A string in baseMap is the form key
						// itself. With no mapping, the property name is tried directly. For
						// example, a converter naming "docCreateTime" with type "datetime" gives
						// formKey "docCreateTime" and format = resource "date.format.datetime" in
						// the request locale.
						if (baseMap.containsKey(name)) {
							Object formKey = baseMap.get(name);
							// 日期类型
							if (formKey instanceof ModelConvertor_Common) { 
								String formKeyName = ((ModelConvertor_Common) formKey)
										.getTPropertyName();
								String dateType = ((ModelConvertor_Common) formKey)
										.getDateTimeType();
								simpleJsonObj.put("formKey", formKeyName);
								if (StringUtil.isNotNull(dateType)) {
									String pattern = ResourceUtil
											.getString("date.format."
													+ dateType, request
													.getLocale());
									simpleJsonObj.put("format", pattern);
								}
								obj = attrMap.get(formKeyName);
								// The value is stored even when null, so the key still appears in
								// the data node until serialization.
								baseObject.put(formKeyName, obj);
							} else if (formKey instanceof String) { 
								// When baseMap holds neither a converter nor a string, no formKey
								// or data entry is written, yet the descriptor below is still
								// added.
								simpleJsonObj.put("formKey", (String) formKey);
								obj = attrMap.get((String) formKey);
								baseObject.put((String) formKey, obj);
							}
						} else {
							// With no mapping entry, the property name itself must be a form
							// attribute; otherwise the property is skipped entirely, with neither
							// data nor meta.
							if (attrMap.containsKey(name)) {
								simpleJsonObj.put("formKey", name);
								obj = attrMap.get(name);
								baseObject.put(name, obj);
							} else {
								continue;
							}
						}
					}
					simpleJsonObj.put("key", name);
					simpleJsonObj.put("dataType", "base");
					simpleJsonObj.put("subDataType", simpleProperty.getType());
					if (StringUtil.isNotNull(simpleProperty.getEnumType())) {
						// 数据字典值
						simpleJsonObj.put("enumType",
								simpleProperty.getEnumType());

						// The option items come from getEnums and may be null if the enum lookup
						// failed; options are only attached when the current value is non-null,
						// while enumType is always recorded.
						JSONObject options = new JSONObject(true);
						options.put("type", "static");

						JSONObject enumObj = getEnums(simpleProperty
								.getEnumType());
						options.put("items", enumObj);

						// 数据字典
						if (obj != null) {
							simpleJsonObj.put("options", options);
						}

					}

					if (StringUtil.isNotNull(simpleProperty.getEnumValues())) {
						simpleJsonObj.put("enumValues",
								simpleProperty.getEnumValues());
					}

					if (StringUtil.isNotNull(simpleProperty.getMessageKey())) {
						String[] key = simpleProperty.getMessageKey()
								.split(":");
						if (key.length >= 2) {
							String label = ResourceUtil.getString(key[1],
									key[0]);
							simpleJsonObj.put("label", label);
						}
					}

					// length, defaultValue and the flags below are copied from the dictionary as
					// they are; hidden is the negation of canDisplay.
					simpleJsonObj.put("length", simpleProperty.getLength()); // maxLength
					simpleJsonObj.put("defaultValue",
							simpleProperty.getDefaultValue());
					simpleJsonObj.put("notNull", simpleProperty.isNotNull());
					simpleJsonObj.put("readOnly", simpleProperty.isReadOnly());
					simpleJsonObj.put("hidden",
							getHidden(simpleProperty.isCanDisplay()));
					simpleJsonObj.put("showRender",
							simpleProperty.getShowRender());
					simpleJsonObj.put("editRender",
							simpleProperty.getEditRender());
					simpleJsonObj.put("validators",
							simpleProperty.getValidators());
					childList.add(simpleJsonObj);

				} else if (property instanceof SysDictModelProperty) {
					// 对象类型
					SysDictModelProperty modelProperty = (SysDictModelProperty) property;
					String name = modelProperty.getName();
					if (!shouldIncludeProperty(name, includeAllProperties, dictConfigEnable, dictConfig, includeProperties, excludeProperties)) {
						continue;
					}
					// An object property appears only when the mapping lists it in modelMap;
					// otherwise it produces neither meta nor data.
					if (modelMap.containsKey(name)) {
						Map keyFormMap = (Map) modelMap.get(name);

						JSONObject modelJsonObj = new JSONObject(true);
						modelJsonObj.put("key", name);
						modelJsonObj.put("dataType", "object"); // object
						modelJsonObj.put("subDataType",
								modelProperty.getType());
						modelJsonObj.put("notNull", modelProperty.isNotNull());
						modelJsonObj.put("readOnly",
								modelProperty.isReadOnly());
						modelJsonObj.put("hidden",
								getHidden(modelProperty.isCanDisplay()));
						modelJsonObj.put("showRender",
								modelProperty.getShowRender());
						modelJsonObj.put("editRender",
								modelProperty.getEditRender());
						modelJsonObj.put("validators",
								modelProperty.getValidators());
						SysDictModel modelDict = null;
						// The referenced model's dictionary types each child; when the property
						// has no type or no dictionary exists for it, the children carry only key
						// and formkey.
						if (StringUtil.isNotNull(modelProperty.getType())) {
							modelDict = SysDataDict.getInstance().getModel(
									modelProperty.getType());
						}
						if (StringUtil.isNotNull(modelProperty.getMessageKey())) {
							String[] key = modelProperty.getMessageKey().split(
									":");
							if (key.length >= 2) {
								String label = ResourceUtil.getString(key[1],
										key[0]);
								modelJsonObj.put("label", label);
							}
						}
						JSONArray childArray = new JSONArray();

						// Each entry maps a sub-property of the referenced model (key) to a form
						// attribute (value). A child descriptor needs a non-empty key, while the
						// data value is written whenever the form key is non-empty, whatever the
						// key is. Child descriptors store the form key under "formkey" with a
						// lower-case k, unlike the "formKey" of simple fields.
						Iterator<Entry<String, String>> it = keyFormMap
								.entrySet().iterator();
						while (it.hasNext()) {
							Entry<String, String> entry = it.next();

							JSONObject childJsonObj = new JSONObject(true);
							if (StringUtil.isNotNull(entry.getKey())) {
								if (modelDict != null) {
									SysDictCommonProperty dictProperty = modelDict
											.getPropertyMap().get(
													entry.getKey());
									if (dictProperty != null) {
										childJsonObj.put("dataType", "base");
										childJsonObj.put("subDataType",
												dictProperty.getType());
									} else {
										// A sub-property unknown to the referenced dictionary is
										// still typed as base, with an empty subDataType.
										childJsonObj.put("dataType", "base");
										childJsonObj.put("subDataType", "");
									}
								}
								childJsonObj.put("key", entry.getKey());
								childJsonObj.put("formkey", entry.getValue());
								childArray.add(childJsonObj);
							}
							if (StringUtil.isNotNull(entry.getValue())) {
								Object obj = attrMap.get(entry.getValue());
								baseObject.put(entry.getValue(), obj);
							}

						}
						modelJsonObj.put("children", childArray);
						childList.add(modelJsonObj);
					}
				} else if (property instanceof SysDictListProperty) {
					// 一对多;多对多模式
					SysDictListProperty listProperty = (SysDictListProperty) property;
					String name = listProperty.getName();
					if (!shouldIncludeProperty(name, includeAllProperties, dictConfigEnable, dictConfig, includeProperties, excludeProperties)) {
						continue;
					}
					SysDictModel modelDict = null;
					if (StringUtil.isNotNull(listProperty.getType())) {
						modelDict = SysDataDict.getInstance().getModel(
								listProperty.getType());
					}
					// A list of objects mapped through modelKeysMap is handled like a single
					// object property, except that dataType is "objectArray".
					if (modelKeysMap.containsKey(name)) {
						
						Map keyFormMap = (Map) modelKeysMap.get(name);

						JSONObject modelJsonObj = new JSONObject(true);
						modelJsonObj.put("key", name);
						modelJsonObj.put("dataType", "objectArray");
						modelJsonObj.put("subDataType", listProperty.getType());

						modelJsonObj.put("notNull", listProperty.isNotNull());
						modelJsonObj.put("readOnly", listProperty.isReadOnly());
						modelJsonObj.put("hidden",
								getHidden(listProperty.isCanDisplay()));
						modelJsonObj.put("showRender",
								listProperty.getShowRender());
						modelJsonObj.put("editRender",
								listProperty.getEditRender());
						modelJsonObj.put("validators",
								listProperty.getValidators());
						if (StringUtil.isNotNull(listProperty.getMessageKey())) {
							String[] key = listProperty.getMessageKey().split(
									":");
							if (key.length >= 2) {
								String label = ResourceUtil.getString(key[1],
										key[0]);
								modelJsonObj.put("label", label);
							}
						}

						JSONArray childArray = new JSONArray();

						Iterator<Entry<String, String>> it = keyFormMap
								.entrySet().iterator();
						while (it.hasNext()) {
							Entry<String, String> entry = it.next();

							JSONObject childJsonObj = new JSONObject(true);
							if (StringUtil.isNotNull(entry.getKey())) {
								if (modelDict != null) {
									SysDictCommonProperty dictProperty = modelDict
											.getPropertyMap().get(
													entry.getKey());
									if (dictProperty != null) {
										childJsonObj.put("dataType", "base");
										childJsonObj.put("subDataType",
												dictProperty.getType());
									} else {
										childJsonObj.put("dataType", "base");
										childJsonObj.put("subDataType", "");
									}
								}
								childJsonObj.put("key", entry.getKey());
								childJsonObj.put("formkey", entry.getValue());
								childArray.add(childJsonObj);
							}
							if (StringUtil.isNotNull(entry.getValue())) {
								Object obj = attrMap.get(entry.getValue());
								baseObject.put(entry.getValue(), obj);
							}

						}
						modelJsonObj.put("children", childArray);
						childList.add(modelJsonObj);

					} else if (detailMap.containsKey(name)) {
						String formsName = (String) detailMap.get(name);
						
						// The detail rows use their own mapping, built from the list property's
						// element type rather than from the main class.
						Map detailMappingMap = attrUtil.mappingAnalysis(listProperty.getType());
						
						Map detailDictConfig = null;
						try {
							// 获取文档词典配置信息
							detailDictConfig = getDictConfig(listProperty.getType(), "main");
							if (detailDictConfig == null) {
								continue;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return JsonOutput.returnMsg(JsonErrorCode.DICT_CONFIG_ERROR, null);
						}
						Map detailBaseMap = (Map) detailMappingMap.get("baseMap");
						Map detailModelMap = (Map) detailMappingMap.get("modelMap");
						
						// The detailArray descriptor carries no notNull, readOnly, hidden or label
						// at this level; those appear on its children only.
						JSONObject modelJsonObj = new JSONObject(true);
						modelJsonObj.put("key", name);
						modelJsonObj.put("dataType", "detailArray");
						modelJsonObj.put("subDataType", listProperty.getType());
						modelJsonObj.put("showRender", listProperty.getShowRender());
						modelJsonObj.put("editRender", listProperty.getEditRender());
						modelJsonObj.put("validators", listProperty.getValidators());
						JSONArray childArray = new JSONArray();
						modelJsonObj.put("children", childArray);
						
						// The detail key map is built from the detail configuration and the
						// element type's dictionary, with the same relation filtering as the main
						// form when that configuration is empty.
						Map detailKeyPropertyMap = getKeyProperty(detailDictConfig, modelDict, attrUtil);
						
						Iterator<Entry<String, Object>> iterator = detailKeyPropertyMap.entrySet().iterator();
						while (iterator.hasNext()) {
							Entry<String, Object> detailKeyPropertyEntry = iterator.next();
							Object propertyObj = detailKeyPropertyEntry.getValue();
							if (propertyObj instanceof SysDictSimpleProperty) {
								// 普通类型
								SysDictSimpleProperty detailProperty = (SysDictSimpleProperty) propertyObj;
								String detailName = detailProperty.getName();
								JSONObject simpleJsonObj = new JSONObject(true);
								JSONObject detailSimpleJsonObj = new JSONObject(true);
								detailSimpleJsonObj.put("key", detailProperty.getName());
								detailSimpleJsonObj.put("dataType", "base");
								detailSimpleJsonObj.put("subDataType", detailProperty.getType());
								detailSimpleJsonObj.put("length", detailProperty.getLength());
								detailSimpleJsonObj.put("notNull", detailProperty.isNotNull());
								detailSimpleJsonObj.put("readOnly", detailProperty.isReadOnly());
								detailSimpleJsonObj.put("hidden", getHidden(detailProperty.isCanDisplay()));
								detailSimpleJsonObj.put("showRender", detailProperty.getShowRender());
								detailSimpleJsonObj.put("editRender", detailProperty.getEditRender());
								
								if (detailBaseMap.containsKey(detailName)) {
									Object formKey = detailBaseMap.get(detailName);
									if (formKey instanceof ModelConvertor_Common) { 
										String formKeyName = ((ModelConvertor_Common) formKey).getTPropertyName();
										String dateType = ((ModelConvertor_Common) formKey).getDateTimeType();
										simpleJsonObj.put("formKey", formKeyName);
										if (StringUtil.isNotNull(dateType)) {
											String pattern = ResourceUtil.getString("date.format."+dateType, request.getLocale());
											detailSimpleJsonObj.put("format", pattern);
										}
										// Meta form keys use the placeholder "[!{index}]" for the
										// row index. For example, formsName "lines" with a
										// converter naming "fdDate" gives
										// "lines[!{index}].fdDate", and the date pattern goes on
										// this same descriptor.
										String formKeySimpe = formsName + "[!{index}]." + formKeyName;
										detailSimpleJsonObj.put("formKey", formKeySimpe);
									} else if (formKey instanceof String) {
										simpleJsonObj.put("formKey", (String) formKey);
										String formKeySimpe = formsName + "[!{index}]." + (String) formKey;
										detailSimpleJsonObj.put("formKey", formKeySimpe);
									}
								}else {
									// Unlike main simple fields, an unmapped detail property still
									// gets a descriptor, keyed by its own name, without checking
									// that the row has such an attribute.
									String formKeySimpe = formsName + "[!{index}]." + detailName;
									detailSimpleJsonObj.put("formKey", formKeySimpe);
								}
								childArray.add(detailSimpleJsonObj);
								
							}else if (propertyObj instanceof SysDictModelProperty) {
								// 对象类型
								SysDictModelProperty detailProperty = (SysDictModelProperty) propertyObj;
								String detailName = detailProperty.getName();
								

								// Detail object properties are described only when the detail
								// mapping lists them, and each child's formkey carries the row
								// placeholder prefix.
								if (detailModelMap.containsKey(detailName)) {
									Map detailKeyFormMap = (Map) detailModelMap.get(detailName);

									JSONObject detailModelJsonObj = new JSONObject(true);
									detailModelJsonObj.put("key", detailName);
									detailModelJsonObj.put("dataType", "object"); // object
									detailModelJsonObj.put("subDataType", detailProperty.getType());
									detailModelJsonObj.put("notNull", detailProperty.isNotNull());
									detailModelJsonObj.put("readOnly", detailProperty.isReadOnly());
									detailModelJsonObj.put("hidden",getHidden(detailProperty.isCanDisplay()));
									detailModelJsonObj.put("showRender", detailProperty.getShowRender());
									detailModelJsonObj.put("editRender",detailProperty.getEditRender());

									SysDictModel detailModelDict = null;
									if (StringUtil.isNotNull(detailProperty.getType())) {
										detailModelDict = SysDataDict.getInstance().getModel(detailProperty.getType());
									}
									JSONArray detailChildArray = new JSONArray();

									Iterator<Entry<String, String>> it = detailKeyFormMap.entrySet().iterator();
									while (it.hasNext()) {
										Entry<String, String> entry = it.next();

										JSONObject detailChildJsonObj = new JSONObject(true);
										if (StringUtil.isNotNull(entry.getKey())) {
											if (detailModelDict != null) {
												SysDictCommonProperty dictProperty = detailModelDict.getPropertyMap().get(entry.getKey());
												if (dictProperty != null) {
													detailChildJsonObj.put("dataType", "base");
													detailChildJsonObj.put("subDataType",dictProperty.getType());
												} else {
													detailChildJsonObj.put("dataType", "base");
													detailChildJsonObj.put("subDataType", "");
												}
											}
											detailChildJsonObj.put("key", entry.getKey());
											String formKeyModel = formsName + "[!{index}]." + entry.getValue();
											detailChildJsonObj.put("formkey", formKeyModel);
											detailChildArray.add(detailChildJsonObj);
										}

									}
									detailModelJsonObj.put("children", detailChildArray);
									childArray.add(detailModelJsonObj);
								}
								
							}else if (propertyObj instanceof SysDictIdProperty) {
								// 主键id
								SysDictIdProperty detailIdProperty = (SysDictIdProperty) propertyObj;
								String formKeyId = formsName + "[!{index}]." + detailIdProperty.getName();

								JSONObject detailIdJsonObj = new JSONObject(true);
								detailIdJsonObj.put("key", detailIdProperty.getName());
								detailIdJsonObj.put("dataType", "base");
								// A detail id is always described as a base String, whatever its
								// dictionary type.
								detailIdJsonObj.put("subDataType","String");
								detailIdJsonObj.put("formKey",formKeyId);
								childArray.add(detailIdJsonObj);
							}
						}
						
						//获取明细表的数据
						Object obj = attrMap.get(formsName);
						
						// The descriptor is added to childList only inside this branch, so when
						// the form attribute is missing or not a List the detail list emits
						// neither meta nor data.
						if (obj != null && obj instanceof List) {//获取明细表对象
							// j numbers the rows from zero for the data keys; two detail forms
							// give "lines[0].fdDate" and "lines[1].fdDate".
							int j = 0;
							for(Object detailItem : (List) obj) {
								
								Map detailAttrMap = new HashMap();
								// Each detail form's attributes are read the same way as the main
								// form's, and the lookups below use this per-row map.
								detailAttrMap = attrUtil.getClassAttrs(detailAttrMap, detailItem);

								Iterator<Entry<String, Object>> iteratorValue = detailKeyPropertyMap.entrySet().iterator();
								
								
								while (iteratorValue.hasNext()) {
									Entry<String, Object> detailKeyPropertyEntry = iteratorValue.next();
									Object propertyObj = detailKeyPropertyEntry.getValue();
									if (propertyObj instanceof SysDictSimpleProperty) {
										// 普通类型
										SysDictSimpleProperty detailProperty = (SysDictSimpleProperty) propertyObj;
										String detailName = detailProperty.getName();
										Object value = null;
										// 基本类型
										if (detailBaseMap.containsKey(detailName)) {
											Object formKey = detailBaseMap.get(detailName);
											// 日期类型
											if (formKey instanceof ModelConvertor_Common) { 
												String formKeyName = ((ModelConvertor_Common) formKey).getTPropertyName();
												value = detailAttrMap.get(formKeyName);
												String detailSimple = formsName+"["+j+"]."+formKeyName;
												baseObject.put(detailSimple, value);
												
											} else if (formKey instanceof String) { 
												value = detailAttrMap.get((String) formKey);
												String detailSimple = formsName+"["+j+"]."+(String) formKey;
												baseObject.put(detailSimple, value);
											}
										} else {
											if (detailAttrMap.containsKey(detailName)) {
												value = detailAttrMap.get(detailName);
												String detailSimple = formsName+"["+j+"]."+detailName;
												baseObject.put(detailSimple, value);
											}
										}
										
									}else if (propertyObj instanceof SysDictModelProperty) {
										// 对象类型
										SysDictModelProperty detailProperty = (SysDictModelProperty) propertyObj;
										String detailName = detailProperty.getName();
										
										Map detailKeyFormMap = (Map) detailModelMap.get(detailName);
										// An object property missing from the detail mapping is
										// skipped for data, matching the meta pass, which also
										// omits it.
										if (detailKeyFormMap == null) {
											continue;
										}
										Iterator<Entry<String, String>> it = detailKeyFormMap.entrySet().iterator();
										
										while (it.hasNext()) {
											Entry<String, String> entry = it.next();
											if (StringUtil.isNotNull(entry.getValue())) {
												Object detailObj = detailAttrMap.get(entry.getValue());
												String detailModel = formsName+"["+j+"]."+entry.getValue();
												baseObject.put(detailModel, detailObj);
											}

										}
										
									}else if (propertyObj instanceof SysDictIdProperty) {
										// 主键id
										SysDictIdProperty detailIdProperty = (SysDictIdProperty) propertyObj;
										Object val = detailAttrMap.get(detailIdProperty.getName());
										
										String detailId = formsName+"["+j+"]."+detailIdProperty.getName();
										// The concatenated key is never null, so the id entry is
										// always written, even with a null value.
										if (detailId != null) {
											baseObject.put(detailId, val);
										}
									}
								}
								j++;
								
							}
							childList.add(modelJsonObj);
						}
						
						
					}
				} else if (property instanceof SysDictComplexProperty) {
					// 复合类型
					SysDictComplexProperty complexProperty = (SysDictComplexProperty) property;
					String name = complexProperty.getName();
					if (!shouldIncludeProperty(name, includeAllProperties, dictConfigEnable, dictConfig, includeProperties, excludeProperties)) {
						continue;
					}

					JSONObject complexJsonObj = new JSONObject(true);
					Object obj = null;
					// Complex properties follow the same value resolution and skipping rules as
					// simple ones; their descriptor has no length or defaultValue.
					if (baseMap.containsKey(name)) {
						Object formKey = baseMap.get(name);
						if (formKey instanceof ModelConvertor_Common) { //  日期类型数据格式处理
							String formKeyName = ((ModelConvertor_Common) formKey).getTPropertyName();
							String dateType = ((ModelConvertor_Common) formKey).getDateTimeType();
							complexJsonObj.put("formKey", formKeyName);
							if (StringUtil.isNotNull(dateType)) {
								String pattern = ResourceUtil.getString(
										"date.format." + dateType, request
												.getLocale());
								complexJsonObj.put("format", pattern);
							}
							obj = attrMap.get(formKeyName);
							baseObject.put(formKeyName, obj);
						} else if (formKey instanceof String) { 
							complexJsonObj.put("formKey", (String) formKey);
							obj = attrMap.get((String) formKey);
							baseObject.put((String) formKey, obj);
						}
					} else {
						if (attrMap.containsKey(name)) {
							complexJsonObj.put("formKey", name);
							obj = attrMap.get(name);
							baseObject.put(name, obj);
						} else {
							continue;
						}

					}
					complexJsonObj.put("key", name);
					complexJsonObj.put("dataType", "base");
					complexJsonObj.put("subDataType", complexProperty.getType());
					if (StringUtil.isNotNull(complexProperty.getEnumType())) {
						// 数据字典值
						complexJsonObj.put("enumType", complexProperty
								.getEnumType());

						JSONObject options = new JSONObject(true);
						options.put("type", "static");

						JSONObject enumObj = getEnums(complexProperty
								.getEnumType());
						options.put("items", enumObj);

						// 数据字典
						if (obj != null) {
							complexJsonObj.put("options", options);
						}
					}

					if (StringUtil.isNotNull(complexProperty.getEnumValues())) {
						complexJsonObj.put("enumValues", complexProperty
								.getEnumValues());
					}

					if (StringUtil.isNotNull(complexProperty.getMessageKey())) {
						String[] key = complexProperty.getMessageKey()
								.split(":");
						if (key.length >= 2) {
							String label = ResourceUtil.getString(key[1],
									key[0]);
							complexJsonObj.put("label", label);
						}
					}

					complexJsonObj.put("notNull", complexProperty.isNotNull());
					complexJsonObj.put("readOnly", complexProperty
							.isReadOnly());
					complexJsonObj.put("hidden", getHidden(complexProperty
							.isCanDisplay()));
					complexJsonObj.put("showRender", complexProperty.getShowRender());
					complexJsonObj.put("editRender", complexProperty.getEditRender());
					complexJsonObj.put("validators", complexProperty.getValidators());
					childList.add(complexJsonObj);
				} else if (property instanceof SysDictIdProperty) {
					// 主键id类型
					SysDictIdProperty idProperty = (SysDictIdProperty) property;
					Object id = attrMap.get(idProperty.getName());
					if (id != null) {
						baseObject.put(idProperty.getName(), id);
					}

					JSONObject idJsonObj = new JSONObject(true);
					idJsonObj.put("key", idProperty.getName());
					idJsonObj.put("dataType", "base");
					idJsonObj.put("subDataType","String");
					childList.add(idJsonObj);

				} else if (property instanceof SysDictAttachmentProperty) {
					// 附件form类型
					SysDictAttachmentProperty attProperty = (SysDictAttachmentProperty) property;
					String name = attProperty.getName();
					if (!shouldIncludeProperty(name, includeAllProperties, dictConfigEnable, dictConfig, includeProperties, excludeProperties)) {
						continue;
					}
					// Attachment data is keyed "attachmentForms.<name>" and holds the attachment
					// form's settings plus a summary of each stored attachment.
					if (attMap != null && attMap.containsKey(name)) {
						AttachmentDetailsForm attForm = (AttachmentDetailsForm) attMap
								.get(name);
						JSONObject attObj = new JSONObject(true);
						attObj.put("fdKey", attForm.getFdKey());
						attObj.put("fdAttType", attForm.getFdAttType());
						attObj.put("fdMulti", attForm.getFdMulti());
						attObj.put("fdFdModelId", attForm.getFdModelId());
						attObj.put("fdModelName", attForm.getFdModelName());
						attObj.put("extParam", attForm.getExtParam());
						attObj.put("deletedAttachmentIds", attForm
								.getDeletedAttachmentIds());
						attObj.put("attachmentIds", attForm.getAttachmentIds());

						// 处理附件
						List<SysAttMain> attMains = attForm.getAttachments();
						JSONArray attArray = new JSONArray();
						int i = 0;
						// Each attachment contributes only its id, file name, content type, size
						// and file id.
						for (SysAttMain main : attMains) {
							JSONObject attMain = new JSONObject(true);
							attMain.put("fdId", main.getFdId());
							attMain.put("fdFileName", main.getFdFileName());
							attMain.put("fdContentType", main.getFdContentType());
							attMain.put("fdSize", main.getFdSize());
							attMain.put("fdFileId", main.getFdFileId());
							attArray.add(attMain);
							i++;
						}
						attObj.put("attachments", attArray);
						baseObject.put("attachmentForms." + name, attObj);
					}

					// The attachment descriptor is added even when the form supplies no attachment
					// data for this name.
					JSONObject attJsonObj = new JSONObject(true);
					attJsonObj.put("key", "attachmentForms." + name);
					attJsonObj.put("dataType", "attachment");
					if (StringUtil.isNotNull(attProperty.getMessageKey())) {
						String[] key = attProperty.getMessageKey()
								.split(":");
						if (key.length >= 2) {
							String label = ResourceUtil.getString(key[1],
									key[0]);
							attJsonObj.put("label", label);
						}
					}
					childList.add(attJsonObj);
				}
			}
			// Both branches return the same envelope; what it holds depends on which nodes were
			// attached above.
			return jsonObject;
		} else {
			return jsonObject;
		}
	}

	/**
	 * 获取page中的查询数据
	 * 
	 * @param page
	 * @param request
	 * @return
	 */
	public JSONObject pageDictToJsonObject(Page page, HttpServletRequest request) {
		// Builds a list response for one page of model rows: "datas" has one entry per row, and
		// "page" copies the paging figures. Errors are reported as DICT_NO_SET or
		// DICT_CONFIG_ERROR, like the form path but using the "list" configuration.
		JSONObject dataObject = new JSONObject(true);
		JSONObject jsonObject = JsonOutput.returnMsg(JsonErrorCode.SUCCESS,
				dataObject);
		List pageList = page.getList();
		SysDictModel dict = null;
		Map dictConfig = null;
		Map modelMap = null;
		List propertyList = null;
		FormModelAttrsUtil attrUtil = new FormModelAttrsUtil();
		// The dictionary and configuration come from the first row's class, so every row is read
		// as that class; an empty page leaves dict null and returns success with an empty data
		// node, without "page".
		if (pageList.size() > 0) { // 获取首条数据，取得页面中一个list中的信息
			Object obj = pageList.get(0);
			String clsName = obj.getClass().getName(); // 根据list中的数据，从字典中取出对应模块
			dict = SysDataDict.getInstance().getModel(clsName);
			// 获取dictConfig
			try {
				// 获取文档词典配置信息
				dictConfig = getDictConfig(clsName, "list");
				// No configuration row for the model answers DICT_NO_SET; an empty configuration
				// falls through and lists every dictionary property.
				if (dictConfig == null) {
					return JsonOutput.returnMsg(JsonErrorCode.DICT_NO_SET,
							dataObject);
				}
			} catch (Exception e) {
				logger
						.error(
								"获取" + clsName + "中的配置信息出错！",
								e);
				return JsonOutput
						.returnMsg(JsonErrorCode.DICT_CONFIG_ERROR, null);
			}
			// 获取映射关系
			Map mappingMap = attrUtil.mappingAnalysis(clsName);
			modelMap = (Map) mappingMap.get("modelMap");
		}
		if (dict != null) {
			// With a null attrUtil, an empty configuration yields all dictionary properties with
			// no relation filtering and no attachment properties.
			Map keyPropertyMap = getKeyProperty(dictConfig, dict, null);
			JSONArray datasObj = new JSONArray();
			JSONObject pageObj = new JSONObject(true);
			dataObject.put("datas", datasObj);
			dataObject.put("page", pageObj);

			pageObj.put("currentPage", page.getPageno());
			pageObj.put("pageSize", page.getRowsize());
			pageObj.put("totalSize", page.getTotal());

			propertyList = dict.getPropertyList();
			List<SysDictAttachmentProperty> attachmentPropertyList = dict
					.getAttachmentPropertyList();

			// 循环每条数据，将数据放入jsonObject中
			for (int i = 0; i < pageList.size(); i++) {
				// Each row is wrapped in a one-element array, so "datas" is an array of arrays
				// that each hold one object.
				JSONArray dataObj = new JSONArray();
				JSONObject valObj = new JSONObject(true);
				dataObj.add(valObj);
				Object pObj = pageList.get(i); // 获取list中每个instance
				Map attrMap = new HashMap();
				attrMap = attrUtil.getClassAttrs(attrMap, pObj); // 获取list中每个instance中的各个属性

				Iterator<Entry<String, Object>> ite = keyPropertyMap.entrySet()
						.iterator();
				while (ite.hasNext()) {
					Entry<String, Object> keyPropertyEntry = ite.next();
					Object property = keyPropertyEntry.getValue();
					// Rows here are model objects, so values are read under the dictionary
					// property names, and a name the row lacks is left out.
					if (property instanceof SysDictSimpleProperty
							|| property instanceof SysDictComplexProperty) {
						SysDictCommonProperty commonProperty = (SysDictCommonProperty) property;
						String name = commonProperty.getName();
						if (StringUtil.isNotNull(name)
								&& attrMap.containsKey(name)) {
							Object obj = attrMap.get(name);
							valObj.put(name, obj);
						}
					} else if (property instanceof SysDictModelProperty) {
						SysDictModelProperty modelProperty = (SysDictModelProperty) property;
						String name = modelProperty.getName();
						// Sub-values are read straight from the referenced object with
						// PropertyUtils rather than through form keys. An unreadable or null
						// sub-property, or one whose read throws, becomes "". For example, a
						// referenced object whose fdName is null gives "fdName": "".
						if ((modelMap == null || (modelMap != null && modelMap
								.containsKey(name)))
								&& StringUtil.isNotNull(name)
								&& attrMap.containsKey(name)) {
							JSONObject modelJsonObj = new JSONObject(true);
							Object modelObj = attrMap.get(name);
							Map keyFormMap = (Map) modelMap.get(name);
							JSONObject valueObj = new JSONObject(true);

							Iterator<Entry<String, String>> it = keyFormMap
									.entrySet().iterator();
							while (it.hasNext()) {
								Entry<String, String> entry = it.next();
								JSONObject childObj = new JSONObject(true);
								if (StringUtil.isNotNull(entry.getKey())) {
									Object value = null;
									// 获取模对象下面子对象的信息
									if (modelObj != null
											&& StringUtil.isNotNull(modelProperty
													.getType())) {
										try {
											if (PropertyUtils.isReadable(
													modelObj, entry.getKey())) {
												value = PropertyUtils
														.getProperty(modelObj,
																entry.getKey());
											}
										} catch (Exception e) { // 出错，仅出现异常提示；value表为“”
											logger
													.warn(
															"获取属性"
																	+ name
																	+ "中的"
																	+ entry
																			.getKey()
																	+ "对应值出错！",
															e);
										}
									}
									if (value != null) {
										valueObj.put(entry.getKey(), value);
									} else {
										valueObj.put(entry.getKey(), "");
									}
								}
							}
							valObj.put(name, valueObj);
						}
					} else if (property instanceof SysDictIdProperty) {
						// 主键id类型
						SysDictIdProperty idProperty = (SysDictIdProperty) property;
						Object id = attrMap.get(idProperty.getName());
						if (id != null) {
							valObj.put(idProperty.getName(), id);
						}
					}
				}
				// Attachment properties that reach the key map through the configuration are not
				// written for list rows; only the simple, complex, object and id kinds are handled
				// above.
				datasObj.add(dataObj);
			}
			return jsonObject;
		} else {
			return jsonObject;
		}
	}

	/**
	 * 返回页面异常的信息
	 * 
	 * @param request
	 * @return
	 */
	public JSONObject getFailureJson(HttpServletRequest request) {
		// The KMSS_RETURNPAGE request attribute must be present, since its messages are read
		// without a null check.
		KmssReturnPage rtnPage = (KmssReturnPage) request
				.getAttribute("KMSS_RETURNPAGE");
		List<KmssMessage> messages = rtnPage.getMessages().getMessages();
		for (KmssMessage message : messages) {
			// Any NoRecordException among the messages maps to DOC_NOT_FOUND; every other case,
			// including an empty message list, maps to EXCEPTION_NOT_SET.
			if (message.getThrowable() instanceof NoRecordException) {
				return JsonOutput.returnMsg(JsonErrorCode.DOC_NOT_FOUND, null);
			}
		}
		return JsonOutput.returnMsg(JsonErrorCode.EXCEPTION_NOT_SET, null);
	}

	/**
	 * 将jsonobject转换为字符串
	 * 
	 * @param jsonObject
	 * @return
	 */
	public String convertJsonToStr(JSONObject jsonObject) {
		// A null object gives an empty string rather than the text "null".
		if (jsonObject != null) {
			// 使用JSON.toJSONStringZ方法后不输出值为null的字段
			return JSON.toJSONStringZ(jsonObject, SerializeConfig
					.getGlobalInstance(),
					new SerializerFeature[] { SerializerFeature.QuoteFieldNames });
		}
		return "";
	}

	/**
	 * 判断属性是否是基本类型
	 * 
	 * @param object
	 * @return
	 */
	public Boolean isBaseType(Object object) {
		// Only these nine classes count as base types, and subclasses of Date such as
		// java.sql.Timestamp also pass instanceof; null and any other class give false.
		if (object != null) {
			if (object instanceof Byte || object instanceof Character
					|| object instanceof String || object instanceof Integer
					|| object instanceof Long || object instanceof Float
					|| object instanceof Double || object instanceof Boolean
					|| object instanceof Date) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * 根据枚举类型获取相应枚举值
	 * 
	 * @param typeName
	 * @return
	 */
	public JSONObject getEnums(String typeName) {

		// Unlike the other nodes, this object is created without ordering, so item order is not
		// guaranteed to follow the enum definition.
		JSONObject obj = new JSONObject();

		try {
			EnumerationTypeUtil typeUtil = EnumerationTypeUtil.newInstance();
			Type type = typeUtil.getColumnEnums().findType(typeName); // 找到对应枚举类型
			// Each value label is resolved to display text through its label key and bundle;
			// entries with an empty value are dropped.
			for (int j = 0; j < type.getValueLabels().size(); j++) { // 遍历枚举类型中的枚举值
				ValueLabel valueLabel = (ValueLabel) type.getValueLabels().get(
						j);
				String label = EnumerationTypeUtil.findString(valueLabel
						.getLabelKey(), valueLabel.getBundle(), null, null); // 获取枚举类型对应枚举值
				if (StringUtil.isNotNull(valueLabel.getValue())) { // 加入json对象中
					obj.put(valueLabel.getValue(), label);
				}
			}
		} catch (Exception e) {
			// Any exception, including one from a type that cannot be found, is logged, and null
			// is returned; callers place that null as the options items.
			logger.error("获取枚举类型" + typeName
					+ "的对应值出错！", e);
			return null;
		}

		return obj;
	}

	/**
	 * 将boolean转换成string
	 * 
	 * @param flag
	 * @return
	 */
	private String convertBoolean(boolean flag) {
		// Maps true to "1" and false to "0".
		return flag ? "1" : "0";
	}

	/**
	 * 获取文档词典配置信息
	 * 
	 * @param modelName
	 * @param type
	 * @return
	 * @throws Exception
	 */
	private Map getDictConfig(String modelName, String type) throws Exception {
		// The configuration service is fetched from the Spring context by bean name on every call.
		ISysWebserviceDictConfigService dictConfigService = (ISysWebserviceDictConfigService) SpringBeanUtil
				.getBean("sysWebserviceDictConfigService");
		List<SysWebserviceDictConfig> dictConfigList = dictConfigService
				.getDictConfig(modelName);

		SysWebserviceDictConfig dictConfig = null;
		Map dictConfigMap = new LinkedHashMap();
		// Only the first configuration row returned for the model is used.
		if (dictConfigList.size() > 0) {
			dictConfig = dictConfigList.get(0);
			String display = null;
			// type selects which display JSON is parsed; any type other than "main" or "list"
			// leaves display null.
			if ("main".equals(type)) {
				display = dictConfig.getFdMainDisplay();
			} else if ("list".equals(type)) {
				display = dictConfig.getFdListDisplay();
			}
			JSONObject obj = JSONObject.parseObject(display);
			// When parsing gives null, an empty map is returned, which callers treat as "include
			// every property".
			if (obj == null) {
				return dictConfigMap;
			}
			if (obj.containsKey("propertyList")) {
				JSONArray propertyArray = obj.getJSONArray("propertyList");
				// Keys and values are both the configured property name; the LinkedHashMap keeps
				// configured order, and a repeated name collapses into its first position.
				for (int i = 0; i < propertyArray.size(); i++) {
					JSONObject ob = (JSONObject) propertyArray.get(i);
					String propertName = ob.getString("propertyName");
					dictConfigMap.put(propertName, propertName);
				}
				return dictConfigMap;
			} else {
				return dictConfigMap;
			}
		} else {
			// null signals that no configuration row exists, which callers report as not set.
			return null;
		}
	}

	/**
	 * 获取机制信息（点评）
	 * 
	 * @param modelName
	 * @param modelId
	 * @param dataObject
	 * @param request
	 * @throws Exception
	 */
	private void getMechanism(
			String modelName, String modelId,
			JSONObject dataObject, HttpServletRequest request) throws Exception {
		// The evaluation node is added when j_mechanism contains "evaluation" anywhere, so a value
		// such as "evaluation,other" also matches.
		String jMechanism = request.getParameter("j_mechanism");
		if (StringUtil.isNotNull(jMechanism) && jMechanism.contains("evaluation")) {
			// 获取点评信息
			JSONObject evaluationObject = getEvaluation(modelName, modelId, request);
			// 将点评信息放入数据节点中
			dataObject.put("evaluation", evaluationObject);
		}
	}

	private JSONObject getEvaluation(String modelName, String modelId,
			HttpServletRequest request) throws Exception {
		// Builds two parts: "myEva", the current user's evaluations of the document with replies
		// to the first, and "otherEva", the first page of other users' top-level evaluations, each
		// with its child evaluations and replies.
		JSONObject evaluationObject = new JSONObject();
		ISysEvaluationMainService sysEvaluationMainService = (ISysEvaluationMainService) SpringBeanUtil
				.getBean("sysEvaluationMainService");
		ISysEvaluationReplyService sysEvaluationReplyService = (ISysEvaluationReplyService) SpringBeanUtil
				.getBean("sysEvaluationReplyService");
		HQLInfo myEvaHql = new HQLInfo();
		myEvaHql.setOrderBy("fdEvaluationTime asc");
		// Starting from "1=1 " lets the later " and ..." clauses be appended even when the where
		// block starts empty.
		String myEvaWhere = myEvaHql.getWhereBlock();
		if (StringUtil.isNull(myEvaWhere)) {
			myEvaWhere = "1=1 ";
		}
		//取第一条作为自己的评价
		if (!StringUtil.isNull(modelId)) {
			myEvaWhere += " and sysEvaluationMain.fdModelId = :modelId and sysEvaluationMain.fdModelName = :modelName ";
			myEvaHql.setParameter("modelId", modelId);
			myEvaHql.setParameter("modelName", modelName);
		}
		//取自己的评价
		myEvaWhere = StringUtil.linkString(myEvaWhere, " and ", " fdEvaluator.fdId=:userId");
		myEvaHql.setParameter("userId", UserUtil.getUser().getFdId());
		myEvaHql.setWhereBlock(myEvaWhere);
		List<SysEvaluationMain> myEvals = sysEvaluationMainService
				.findList(myEvaHql);
		// myEva is only added when the user has at least one evaluation; otherwise the node is
		// absent.
		if (myEvals.size() > 0) {
			JSONObject myEvaObject = new JSONObject();
			evaluationObject.put("myEva", myEvaObject);
			JSONArray childEvaArray = new JSONArray();
			for (int i = 0; i < myEvals.size(); i++) {
				SysEvaluationMain sysEva = myEvals.get(i);
				JSONObject evaObject = new JSONObject();
				evaObject.put("evaContent", sysEva.getFdEvaluationContent());
				evaObject.put("evaTime", sysEva.getFdEvaluationTime());
				evaObject.put("evaluatorId", sysEva.getFdEvaluator().getFdId());
				evaObject.put("evaluatorName", sysEva.getFdEvaluator()
						.getFdName());
				// The earliest evaluation becomes "eva" with counts, score and avatar; later ones
				// go to childEva with content, time and evaluator only.
				if (i == 0) {
					evaObject.put("replyCount", sysEva.getFdReplyCount());
					evaObject.put("score", sysEva.getFdEvaluationScore());
					evaObject.put("praiseCount", sysEva.getDocPraiseCount());
					String imgUrl = PersonInfoServiceGetter.getPersonHeadimageUrl(sysEva.getFdEvaluator().getFdId(), "m");
					if (!PersonInfoServiceGetter.isFullPath(imgUrl)) {
						// A relative avatar path is prefixed with the context path; a full path is
						// kept as it is.
						imgUrl = request.getContextPath() + imgUrl;
					}
					evaObject.put("imgUrl", imgUrl);
					myEvaObject.put("eva", evaObject);
				} else {
					childEvaArray.add(evaObject);
				}
			}
			myEvaObject.put("childEva", childEvaArray);
			/**
			 * 自己评论的回复
			 *用于回复的数据
			 */
			HQLInfo myReply = new HQLInfo();
			myReply.setOrderBy("fdReplyTime asc");
			String myReplywhere = myReply.getWhereBlock();
			if (StringUtil.isNull(myReplywhere)) {
				myReplywhere = "1=1 ";
			}
			// Replies point at their evaluation through fdModelId, so this loads replies to the
			// user's first evaluation, oldest first.
			myReplywhere = myReplywhere + " and sysEvaluationReply.fdModelId=:fdModelId ";
			myReply.setParameter("fdModelId", myEvals.get(0).getFdId());
			myReply.setWhereBlock(myReplywhere);
			List<SysEvaluationReply> replyls=sysEvaluationReplyService.findList(myReply);
			JSONArray jArray = new JSONArray();
			for(SysEvaluationReply evalReply:replyls){
				JSONObject jObject = new JSONObject();
				// Replies without a parent replier get only an empty name entry, and no id.
				if(evalReply.getFdParentReplyer()!=null){
					String parentReplyerName = evalReply.getFdParentReplyer().getFdName();
					String parentReplyerId = evalReply.getFdParentReplyer().getFdId();
					jObject.put("parentReplyerName", parentReplyerName);
					jObject.put("parentReplyerId", parentReplyerId);
				}else{
					jObject.put("parentReplayerName", "");
				}
				jObject.put("replyContent", evalReply.getDocContent());
				jObject.put("replyTime", evalReply.getFdReplyTime());
				jObject.put("replyId", evalReply.getFdId());
				String replyerId = evalReply.getFdReplyer().getFdId();
				jObject.put("replyerId", replyerId);
				String path = PersonInfoServiceGetter.getPersonHeadimageUrl(replyerId, "m");
				if (!PersonInfoServiceGetter.isFullPath(path)) {
					path = request.getContextPath() + path;
				}
				jObject.put("imgUrl", path);
				jObject.put("replyerName", evalReply.getFdReplyer().getFdName());
				// currentUserId is repeated on every reply so each entry can be compared with its
				// replier.
				jObject.put("currentUserId", UserUtil.getUser().getFdId());
				jArray.add(jObject);
			}
			myEvaObject.put("replyInfo",jArray);
		}
		/*取剩余的评价
		评价分页  默认第一页，每页显示15条  
		正序查询
		不包含本人的评价*/
		HQLInfo otherEvaHql = new HQLInfo();
		// Other evaluations are fetched as page 1 of 15 rows, oldest first.
		otherEvaHql.setOrderBy("fdEvaluationTime asc");
		otherEvaHql.setPageNo(1);  
		otherEvaHql.setRowSize(15); 
		String otherEvaWhere = otherEvaHql.getWhereBlock();
		if (StringUtil.isNull(otherEvaWhere)) {
			otherEvaWhere = "1=1 ";
		}
		if (!StringUtil.isNull(modelId)) {
			otherEvaWhere += " and sysEvaluationMain.fdModelId = :modelId and sysEvaluationMain.fdModelName = :modelName ";
			otherEvaHql.setParameter("modelId", modelId);
			otherEvaHql.setParameter("modelName", modelName);
		}
		// Only top-level evaluations (fdParentId null) by users other than the current one are
		// included.
		otherEvaWhere = StringUtil.linkString(otherEvaWhere, " and ", " fdParentId is null" );
		otherEvaWhere = StringUtil.linkString(otherEvaWhere, " and ", " fdEvaluator.fdId <>:userId");
		otherEvaHql.setParameter("userId", UserUtil.getUser().getFdId());
		otherEvaHql.setWhereBlock(otherEvaWhere);
		Page page = sysEvaluationMainService.findPage(otherEvaHql);
		List<SysEvaluationMain> othertEvals = page.getList();
		JSONObject pageObj = new JSONObject();
		pageObj.put("currentPage", page.getPageno());
		pageObj.put("pageSize", page.getRowsize());
		pageObj.put("totalSize", page.getTotal());
		// otherEva, including its page figures, is only added when this page has rows; otherwise
		// the computed page object is dropped.
		if (othertEvals.size() > 0) {
			JSONObject otherEvaObject = new JSONObject();
			evaluationObject.put("otherEva", otherEvaObject);
			otherEvaObject.put("page", pageObj);
			JSONArray dataArray = new JSONArray();
			otherEvaObject.put("data", dataArray);
			for (SysEvaluationMain sysEva : othertEvals) { 
				JSONObject otherObject = new JSONObject();
				
				JSONObject evaObject = new JSONObject();
				evaObject.put("evaContent", sysEva.getFdEvaluationContent());
				evaObject.put("evaTime", sysEva.getFdEvaluationTime());
				evaObject.put("evaluatorId", sysEva.getFdEvaluator().getFdId());
				evaObject.put("evaluatorName", sysEva.getFdEvaluator()
						.getFdName());
				String imgUrl = PersonInfoServiceGetter.getPersonHeadimageUrl(sysEva.getFdEvaluator().getFdId(), "m");
				if (!PersonInfoServiceGetter.isFullPath(imgUrl)) {
					imgUrl = request.getContextPath() + imgUrl;
				}
				evaObject.put("imgUrl", imgUrl);
				evaObject.put("replyCount", sysEva.getFdReplyCount());
				evaObject.put("score", sysEva.getFdEvaluationScore());
				evaObject.put("praiseCount", sysEva.getDocPraiseCount());
				otherObject.put("eva", evaObject);
				
				//别人评价下的子评价
				HQLInfo childEvaHql = new HQLInfo();
				childEvaHql.setOrderBy("fdEvaluationTime asc");
				String childEvaWhere = childEvaHql.getWhereBlock();
				if (StringUtil.isNull(childEvaWhere)) {
					childEvaWhere = "1=1 ";
				}
				if (!StringUtil.isNull(modelId)) {
					childEvaWhere += " and sysEvaluationMain.fdModelId = :modelId and sysEvaluationMain.fdModelName = :modelName ";
					childEvaHql.setParameter("modelId", modelId);
					childEvaHql.setParameter("modelName", modelName);
				}
				// Child evaluations of each listed evaluation are loaded one query per parent,
				// again excluding the current user's own.
				childEvaWhere =  StringUtil.linkString(childEvaWhere, " and ", " fdParentId = :fdParentId " );
				childEvaHql.setParameter("fdParentId", sysEva.getFdId());
				//不包含自己的评价
				childEvaWhere =  StringUtil.linkString(childEvaWhere, " and ", " fdEvaluator.fdId <>:userId" );
				childEvaHql.setParameter("userId", UserUtil.getUser().getFdId());
				childEvaHql.setWhereBlock(childEvaWhere);
				
				List<SysEvaluationMain> childEvals = sysEvaluationMainService.findList(childEvaHql);
				JSONArray childEvaArray = new JSONArray();
				for (SysEvaluationMain childEva : childEvals) {
					JSONObject childEvaObject = new JSONObject();
					childEvaObject.put("evaContent", childEva.getFdEvaluationContent());
					childEvaObject.put("evaTime", childEva.getFdEvaluationTime());
					childEvaObject.put("evaluatorId", childEva.getFdEvaluator().getFdId());
					childEvaObject.put("evaluatorName", childEva.getFdEvaluator().getFdName());
					childEvaArray.add(childEvaObject);
				}
				otherObject.put("childEva", childEvaArray);
				
				/**
				 * 该评价的回复
				 *用于回复的数据
				 */
				HQLInfo childReply = new HQLInfo();
				childReply.setOrderBy("fdReplyTime asc");
				String childReplywhere = childReply.getWhereBlock();
				if (StringUtil.isNull(childReplywhere)) {
					childReplywhere = "1=1 ";
				}
				// Replies to each listed evaluation are matched through fdModelId, one query per
				// evaluation.
				childReplywhere = childReplywhere + " and sysEvaluationReply.fdModelId=:fdModelId ";
				childReply.setParameter("fdModelId", sysEva.getFdId());
				childReply.setWhereBlock(childReplywhere);
				List<SysEvaluationReply> childReplyls=sysEvaluationReplyService.findList(childReply);
				JSONArray jArray = new JSONArray();
				for(SysEvaluationReply reply:childReplyls){
					JSONObject jObject = new JSONObject();
					if(reply.getFdParentReplyer()!=null){
						String parentReplyerName = reply.getFdParentReplyer().getFdName();
						String parentReplyerId = reply.getFdParentReplyer().getFdId();
						jObject.put("parentReplyerName", parentReplyerName);
						jObject.put("parentReplyerId", parentReplyerId);
					}else{
						jObject.put("parentReplayerName", "");
					}
					jObject.put("replyContent", reply.getDocContent());
					jObject.put("replyTime", reply.getFdReplyTime());
					jObject.put("replyId", reply.getFdId());
					String replyerId = reply.getFdReplyer().getFdId();
					jObject.put("replyerId", replyerId);
					String path = PersonInfoServiceGetter.getPersonHeadimageUrl(replyerId, "m");
					if (!PersonInfoServiceGetter.isFullPath(path)) {
						path = request.getContextPath() + path;
					}
					jObject.put("imgUrl", path);
					jObject.put("replyerName", reply.getFdReplyer().getFdName());
					jObject.put("currentUserId", UserUtil.getUser().getFdId());
					jArray.add(jObject);
				}
				otherObject.put("replyInfo", jArray);

				
				dataArray.add(otherObject);
			}
			return evaluationObject;
		} else {
			return evaluationObject;
		}
	}

	/**
	 * isHidden
	 * 
	 * @param canDisplay
	 * @return
	 */
	private Boolean getHidden(Boolean canDisplay) {
		// canDisplay is unboxed before negation, so a null argument throws.
		return !canDisplay;
	}
	
	/**
	 * Decides inclusion in order: an empty name is never included; include-all accepts; a name
	 * present in an enabled configuration accepts; an empty configuration accepts everything.
	 * Without a stored configuration, the include list must contain the name and the exclude list
	 * must not. For example, include [a, b] with exclude [b] accepts "a" and rejects "b" and "c".
	 * An enabled, non-empty configuration rejects every name it does not list.
	 */
	private static boolean shouldIncludeProperty(String name, boolean includeAllProperties, boolean dictConfigEnable, Map dictConfig, List<String> includeProperties, List<String> excludeProperties) {
		if (StringUtils.isEmpty(name)) {
			return false;
		}
		if (includeAllProperties) {
			return true;
		}
		if (dictConfigEnable && dictConfig != null && dictConfig.containsKey(name)) {
			return true;
		}
		if (dictConfig != null && dictConfig.size() == 0) {
			return true;
		}
		
		if(!dictConfigEnable) {
			if (includeProperties != null && !includeProperties.contains(name)) {
				return false;
			}
			if (excludeProperties != null && excludeProperties.contains(name)) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns property name to dictionary property, in output order. With no usable configuration,
	 * it returns all dictionary properties when attrUtil is null, or else those named by
	 * getAttrsRelation plus every attachment property, where an attachment replaces a same-named
	 * property. With a configuration, names are taken in configured order from the property map or
	 * the attachment list, and names found in neither are dropped.
	 */
	private Map getKeyProperty(Map dictConfig, SysDictModel dict, FormModelAttrsUtil attrUtil) {
		
		Map<String, Object> keyPropertyMap = new LinkedHashMap<>();

		if (dictConfig == null || dictConfig.size() == 0) {
			if (attrUtil == null) {
				List<SysDictCommonProperty> properties = dict.getPropertyList();
				for (SysDictCommonProperty dictProperty : properties) {
					keyPropertyMap.put(dictProperty.getName(), dictProperty);
				}
				
				return keyPropertyMap;
				
			}
				
			Map relationMap = attrUtil.getAttrsRelation(dict.getModelName());
			List<SysDictCommonProperty> properties = dict.getPropertyList();
			for (SysDictCommonProperty dictProperty : properties) {
				if (relationMap != null && relationMap.containsKey(dictProperty.getName())) {
					keyPropertyMap.put(dictProperty.getName(), dictProperty);
				}
			}
			List<SysDictAttachmentProperty> attachPropertyList = dict.getAttachmentPropertyList();
			for (SysDictAttachmentProperty att : attachPropertyList) {
				keyPropertyMap.put(att.getName(), att);
			}
		} else if (dictConfig.size() > 0) {
			Map attMap = new HashMap();
			
			List<SysDictAttachmentProperty> attPropertyList = dict.getAttachmentPropertyList();
			for (SysDictAttachmentProperty att : attPropertyList) {
				attMap.put(att.getName(), att);
			}
			
			Iterator<Entry<String, String>> it = dictConfig
					.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				if (dict.getPropertyMap().containsKey(entry.getKey())) {
					keyPropertyMap.put(entry.getKey(), dict.getPropertyMap().get(entry.getKey()));
				} else if (attMap.containsKey(entry.getKey())) {
					keyPropertyMap.put(entry.getKey(), attMap.get(entry.getKey()));
				}
			}
		}
		
		return keyPropertyMap;
	}

}
