/*
 * Finds a form's extended data dictionary and flattens its properties into entries a field picker
 * can list. The dictionary comes from a form file path, a common or normal template id, or a file
 * name. getDataList picks the dictionary source from request parameters. addProperties then adds
 * one entry per kept property, followed by dotted "subTable.child" entries for sub-table rows, and
 * addAttachmentProperty appends attachment entries. addExtendProperty adds column details (type,
 * length, relation) to entries; getFormByTempId and loadDictByTemplateId resolve a dictionary from
 * a business template id. The three collaborators are injected through setters and every
 * dictionary lookup goes through the loader, so they must be set before any request.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendElementProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.base.service.SysFormUtil;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.sys.xform.util.DbTableUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves field lists through IXMLDataBean.getDataList; the public helpers return the same
 * dictionaries by path or template id.
 */
public class ModelingFormDictTreeVarService implements IXMLDataBean {

	/**
	 * Used only when a property's custom element JSON cannot be parsed.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ModelingFormDictTreeVarService.class);

	@Override
	public List<Map<String, Object>> getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, Object>> rtn = new ArrayList<>();
		String tempId = requestInfo.getParameter("tempId");
		String tempType = requestInfo.getParameter("tempType");
		String fdPath=requestInfo.getParameter("fdPath");
		SysDictExtendModel dict = null;
		// A non-empty fdPath wins over tempType, so tempId is ignored whenever fdPath is sent.
		if (StringUtil.isNotNull(fdPath)) {
			dict=getTemplateDictByPath(fdPath);
		}else if ("common".equals(tempType)) {
			dict = this.getCommonTempDict(tempId);
		} else if ("template".equals(tempType)) {
			dict = this.getTemplateDict(tempId);
		} else if ("file".equals(tempType)) {
			// For "file" the dictionary is named by the fileName parameter and tempId is not used.
			dict = loader.loadDictByFileName(requestInfo.getParameter("fileName"));
		}
		// An unknown tempType or a missing template ends here with an empty list, never null.
		if (dict == null) {
			return rtn;
		}
		List<?> properties = dict.getPropertyList();
		addProperties(rtn, properties, requestInfo);
		// 获取附件字段信息
		addAttachmentProperty(rtn, dict);

		return rtn;
	}

	/**
	 * JSON-string variant used by callers that have only a form file path; with no dictionary the
	 * result is the empty array text "[]".
	 */
	public String getDictByPath(String path) throws Exception{
		JSONArray rtn = new JSONArray();
		SysDictExtendModel sysDictExtendModel = getTemplateDictByPath(path);
		if (sysDictExtendModel == null) {
			return rtn.toString();
		}
		List<?> properties = sysDictExtendModel.getPropertyList();
		buildProperty(rtn, properties);
		return rtn.toString();
	}

	/**
	 * Unlike addProperties, it only drops nameless properties: masked, unstored and encrypted ones
	 * are kept. It adds no column details, and it reports isEncrypt for sub-table children.
	 */
	private void buildProperty(JSONArray rtn, List properties) {
		for (int i = 0; i < properties.size(); i++) {
			Object p = properties.get(i);
			if (p instanceof SysDictExtendProperty) {
				SysDictExtendProperty property = (SysDictExtendProperty) p;
				// 跳过没有名称的属性
				if (StringUtil.isNull(property.getName())) {
					continue;
				}

				JSONObject obj = new JSONObject();
				obj.put("name", property.getName());
				obj.put("label", property.getLabel());
				// A multi-valued property gets "[]" on its type, so a type "X" with a value
				// separator becomes "X[]".
				obj.put("type", property.getType() + (StringUtil.isNotNull(property.getMutiValueSplit()) ? "[]" : ""));
				obj.put("businessType", (property.getBusinessType()));
				obj.put("controlType", (property.getBusinessType()));
				obj.put("isMark", BooleanUtils.isTrue(property.getIsMark()));
				rtn.add(obj);

				if ((property instanceof SysDictExtendSubTableProperty)) {
					// Rewrites the type of the entry just stored so a sub-table reads as a list
					// rather than as its dictionary type.
					rtn.getJSONObject(rtn.size() - 1).put("type", "java.util.List");
					SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
					List<?> subProperties = subTable.getElementDictExtendModel().getPropertyList();
					if (!ArrayUtil.isEmpty(subProperties)) {
						for (int j = 0; j < subProperties.size(); j++) {
							Object cp = subProperties.get(j);
							if (cp instanceof SysDictExtendProperty) {
								SysDictExtendProperty cpp = (SysDictExtendProperty) cp;
								JSONObject child = new JSONObject();
								// Example: sub-table "fdDetail" labelled "Detail" with child
								// "fdAmount" labelled "Amount" gives name "fdDetail.fdAmount" and
								// label "Detail.Amount".
								child.put("name",property.getName()+"."+cpp.getName());
								child.put("label", property.getLabel()+"."+cpp.getLabel());
								// Each child value repeats once per row, hence the "[]" on every
								// child type.
								child.put("type", cpp.getType()+"[]");
								child.put("businessType", cpp.getBusinessType());
								child.put("controlType", cpp.getBusinessType());
								child.put("isEncrypt", cpp.isEncrypt());
								child.put("isMark", BooleanUtils.isTrue(cpp.getIsMark()));

								rtn.add(child);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds an "xColumn" entry to obj that describes how the property is stored. Sub-tables recurse
	 * into each child, and all children write into the same map, so a key set by several children
	 * keeps the last child's value.
	 */
	private void addExtendProperty(SysDictExtendProperty dictProperty,Map<String, Object> obj) {
		if ((dictProperty instanceof SysDictExtendSubTableProperty)) {
			SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) dictProperty;
			List<?> subProperties = subTable.getElementDictExtendModel().getPropertyList();
			if (!ArrayUtil.isEmpty(subProperties)) {
				for (int j = 0; j < subProperties.size(); j++) {
					Object cp = subProperties.get(j);
					if (cp instanceof SysDictExtendProperty) {
						SysDictExtendProperty cpp = (SysDictExtendProperty) cp;
						addExtendProperty(cpp, obj);
					}
				}
			}
		} else if (dictProperty instanceof SysDictExtendProperty) {
			SysDictExtendProperty property = dictProperty;
			// Element properties reference another dictionary model, looked up by using the
			// property type as the model name.
			if (property instanceof SysDictExtendElementProperty) {
				obj.put("businessType", (property.getBusinessType()));
				obj.put("controlType", (property.getBusinessType()));
				// Custom element keys are copied after businessType, so a custom key with the same
				// name replaces it.
				String customStr = property.getCustomElementProperties();
				if (StringUtil.isNotNull(customStr)) {
					JSONObject custom = SysFormUtil.transStr2JSON(customStr);
					Iterator<String> customKeys = custom.keys();
					while (customKeys.hasNext()) {
						String key = customKeys.next();
						obj.put(key, custom.get(key));
					}
				}
				if (property.getMutiValueSplit() != null) {
					SysDictModel dictModel = SysDataDict.getInstance().getModel(property.getType());
					JSONObject xColumn = new JSONObject();
					// A new name is generated on each call, so repeated requests give different
					// table names for the same property; "column" reuses it below.
					xColumn.put("tableName",
							"ekporg_" + IDGenerator.generateID().substring(0, 20));
					xColumn.put("name", property.getName());
					// The link column is the referenced model's table plus "_id", for example
					// table "t_x" gives "t_x_id".
					xColumn.put("elementColumn",
							dictModel.getTable()+"_id");
					xColumn.put("modelName", property.getType());
					xColumn.put("modelText", ResourceUtil.getString(dictModel.getMessageKey()));
					xColumn.put("mainColumn", "fd_parent_id");
					xColumn.put("dataType", "表");
					xColumn.put("type", property.getType());
					xColumn.put("column", xColumn.get("tableName"));
					xColumn.put("isPk", "false");
					xColumn.put("fdAllowEdit", "true");
					xColumn.put("len", "0");
					xColumn.put("relation", "manyToMany");
					obj.put("xColumn", xColumn);
				} else {
					// A single reference is stored as a many-to-one column named after the
					// property, 36 long, matching the len set in addProperties.
					SysDictModel dictModel = SysDataDict.getInstance().getModel(property.getType());
					JSONObject xColumn = new JSONObject();
					xColumn.put("modelName", property.getType());
					xColumn.put("modelText", ResourceUtil.getString(dictModel.getMessageKey()));
					xColumn.put("dataType", DbTableUtil.getDbType(property.getType()));
					xColumn.put("type", property.getType());
					xColumn.put("name", property.getName());
					xColumn.put("column", property.getName());
					xColumn.put("isPk", "false");
					xColumn.put("fdAllowEdit", "true");
					xColumn.put("len", "36");
					xColumn.put("relation", "manyToOne");
					obj.put("xColumn", xColumn);
				}
			} else {
				// Plain values map their dictionary type to a database type and a Java type name
				// through DbTableUtil.
				JSONObject xColumn = new JSONObject();
				xColumn.put("name", property.getName());
				xColumn.put("column", property.getName());
				xColumn.put("dataType", DbTableUtil.getDbType(property.getType()));
				xColumn.put("type", DbTableUtil.getJavaName(property.getType()));
				// Numbers have length "0"; a BigDecimal with scale 2 adds fdScale 2, while scale 0
				// adds nothing.
				if (property.isNumber()) {
					xColumn.put("len", "0");
					if ("BigDecimal".equals(property.getType())
							&& property instanceof SysDictExtendSimpleProperty) {
						int scale = ((SysDictExtendSimpleProperty) property).getScale();
						if (scale > 0) {
							xColumn.put("fdScale", scale);
						}
					}
				} else if (property.isDateTime()) {
					xColumn.put("len", "0");
				} else if (property.isString()) {
					// A String with length 0 gets "4000" and with length 200 gets "200"; any other
					// string-like type gets "1000000". Types that are not number, date-time or
					// string get no len at all.
					if("String".equalsIgnoreCase(property.getType())
							&& property instanceof SysDictExtendSimpleProperty){
						if(((SysDictExtendSimpleProperty) property).getLength()==0){
							xColumn.put("len", "4000");
						}else{
							xColumn.put("len", String.valueOf(((SysDictExtendSimpleProperty) property).getLength()));
						}
					}else{
						xColumn.put("len", "1000000");
					}
				}
				xColumn.put("isPk", "false");
				xColumn.put("fdAllowEdit", "true");
				obj.put("xColumn", xColumn);
			}
		}
	}

	/**
	 * The path is handed to the loader as the template's form file name.
	 */
	private SysDictExtendModel getTemplateDictByPath(String path) throws Exception{
		SysDictExtendModel dict=loader.loadTemplateExtDict(path);
		return dict;
	}

	/**
	 * The existence check comes first, so an unknown id returns null before any load.
	 */
	private SysDictExtendModel getTemplateDict(String tempId) throws Exception {
		if (sysFormTemplateService.getBaseDao().isExist(sysFormTemplateService.getBaseDao().getModelName(), tempId)) {
			SysFormTemplate template = (SysFormTemplate) sysFormTemplateService.findByPrimaryKey(tempId);
			return loader.loadTemplateExtDict(template.getFdFormFileName());

		}
		return null;
	}

	/**
	 * Common templates are looked up by primary key, and a missing record returns null.
	 */
	private SysDictExtendModel getCommonTempDict(String tempId) throws Exception {
		SysFormCommonTemplate commonTemp = (SysFormCommonTemplate) sysFormCommonTemplateService
				.findByPrimaryKey(tempId);
		if (commonTemp == null) {
			return null;
		}
		return loader.loadCommonTempExtDict(commonTemp.getFdFormFileName());
	}

	/**
	 * Builds one entry per top-level property and drops nameless, "mask" (any case), encrypted
	 * and, on request, unstored properties. Entries for simple and element properties also get
	 * column details. Sub-tables become type java.util.List, followed by one entry per child.
	 */
	private void addProperties(List<Map<String, Object>> rtn, List<?> properties, RequestContext requestInfo) {
		for (int i = 0; i < properties.size(); i++) {
			Object p = properties.get(i);
			if (p instanceof SysDictExtendProperty) {
				SysDictExtendProperty property = (SysDictExtendProperty) p;
				// 跳过没有名称的属性和mask类型的属性
				if (StringUtil.isNull(property.getName()) || "mask".equalsIgnoreCase(property.getBusinessType())) {
					continue;
				}
				//是否可忽略没有存储的属性集合
				boolean isStore = property.isStore();
				// Any non-empty isIgnoreStore value turns on skipping of properties that are not
				// stored.
				String isIgnoreStore = requestInfo.getParameter("isIgnoreStore");
				if (!isStore && StringUtil.isNotNull(isIgnoreStore)) {
					continue;
				}
				if (property.isEncrypt()){
					//加密属性不允许显示
					continue;
				}

				Map<String, Object> obj = new HashMap<>(4);
				// The map is added before it is filled, which keeps each parent entry ahead of its
				// sub-table children.
				rtn.add(obj);
				obj.put("name", property.getName());
				obj.put("label", property.getLabel());
				obj.put("type", property.getType() + (StringUtil.isNotNull(property.getMutiValueSplit()) ? "[]" : ""));
				obj.put("businessType", (property.getBusinessType()));
				obj.put("controlType", (property.getBusinessType()));
				// Custom keys come after name, label and type, so they can replace them; len and
				// xColumn set below can in turn replace custom keys.
				String customStr = property.getCustomElementProperties();
				if (StringUtil.isNotNull(customStr)) {
					JSONObject custom = SysFormUtil.transStr2JSON(customStr);
					Iterator<String> customKeys = custom.keys();
					while (customKeys.hasNext()) {
						String key = customKeys.next();
						obj.put(key, custom.get(key));
					}
				}
				// isShow returns true for a property marked hidden, and that marking is passed on
				// as isShow "false".
				if(isShow(property)){
					obj.put("isShow","false");
				}
				// 记录该属性的模型中定义的长度
				if (p instanceof SysDictExtendSimpleProperty) {
					SysDictExtendSimpleProperty simpleProperty = (SysDictExtendSimpleProperty) p;
					// RTF fields get the text "0" while other simple fields get their integer
					// length, so len can be either a string or a number.
					if (simpleProperty !=null&&simpleProperty.getType()!=null && "RTF".equals(simpleProperty.getType())) {
						obj.put("len", "0");
					}else{
						obj.put("len", simpleProperty.getLength());
					}
					addExtendProperty(property, obj);
				}
				// A multi-valued reference has len 0 and a single reference has 36, matching the
				// xColumn built for it.
				if (p instanceof SysDictExtendElementProperty) {
					SysDictExtendProperty ss = (SysDictExtendProperty) p;
					if(ss.getMutiValueSplit()!=null){
						obj.put("len", 0);
					}else{
						obj.put("len", 36);
					}
					addExtendProperty(property, obj);
				}

				// The checks for name, mask, store and encryption apply to the sub-table itself,
				// not to its children.
				if ((property instanceof SysDictExtendSubTableProperty)) {
					obj.put("type", "java.util.List");
					SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
					List<?> subProperties = subTable.getElementDictExtendModel().getPropertyList();
					if (!ArrayUtil.isEmpty(subProperties)) {
						for (int j = 0; j < subProperties.size(); j++) {
							Object cp = subProperties.get(j);
							if (cp instanceof SysDictExtendProperty) {
								SysDictExtendProperty cpp = (SysDictExtendProperty) cp;
								Map<String, Object> child = new HashMap<>(4);
								// Column details are added first so the dotted name, label and
								// "[]" type set next replace any same-named keys.
								addExtendProperty(cpp, child);
								child.put("name",property.getName()+"."+cpp.getName());
								child.put("label", property.getLabel()+"."+cpp.getLabel());
								child.put("type", cpp.getType()+"[]");
								if(isShow(cpp)){
									child.put("isShow","false");
								}
								// 记录该属性的模型中定义的长度
								if (cp instanceof SysDictExtendSimpleProperty) {
									if("RTF".equals(((SysDictExtendSimpleProperty) cp).getType())){
										child.put("len", "0");
									}else{
										child.put("len", ((SysDictExtendSimpleProperty) cp).getLength());
									}
								}
								if(cp instanceof SysDictExtendElementProperty){
									SysDictExtendProperty ss = (SysDictExtendProperty) cp;
									if(ss.getMutiValueSplit()!=null){
										child.put("len", 0);
									}else{
										child.put("len", 36);
									}
								}
								// Children are appended right after their parent sub-table entry.
								rtn.add(child);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the custom element JSON has isShow equal to "false" in any case;
	 * parse errors are logged and treated as visible.
	 */
	private boolean isShow(SysDictExtendProperty property){
		String customElements = property.getCustomElementProperties();
		if(StringUtil.isNotNull(customElements)){
			try {
				JSONObject json = SysFormUtil.transStr2JSON(customElements);
				if(json.containsKey("isShow") && "false".equalsIgnoreCase(json.getString("isShow"))){
					return true;
				}else{
					return false;
				}
			}catch (Exception e){
				logger.error("customElements:"+customElements+"转json异常!");
				return false;
			}
		}else{
			return false;
		}
	}

	// 扩展属性字典的获取带附件类型字段
	private void addAttachmentProperty(List<Map<String, Object>> rtnVal,
			SysDictModel model) {
		// Top-level attachments are listed only when they can be displayed. The label falls back
		// to the message key text, and an attachment with neither label nor text is skipped.
		List<?> properties = model.getAttachmentPropertyList();
		for (int i = 0; i < properties.size(); i++) {
			SysDictAttachmentProperty property = (SysDictAttachmentProperty) properties
					.get(i);
			if (property.isCanDisplay()) {
				String label = property.getLabel();

				if (StringUtil.isNull(label)) {
					label = ResourceUtil.getString(property.getMessageKey());
				}
				if (StringUtil.isNull(label)) {
					continue;
				}

				Map<String, Object> node = new HashMap<>();
				node.put("name", property.getName());
				node.put("label", label);
				node.put("type", "Attachment");

				rtnVal.add(node);
			}
		}

		// 添加明细表扩展属性字典 中的附件类型字段
		properties = model.getPropertyList();
		// Example: sub-table "fdDetail" labelled "Detail" with attachment "att" labelled "File"
		// gives name and id "fdDetail.att", label "Detail.File" and type "Attachment[]".
		for (int i = 0; i < properties.size(); i++) {
			Object p = properties.get(i);
			if (p instanceof SysDictExtendProperty) {
				SysDictExtendProperty property = (SysDictExtendProperty) p;
				if ((property instanceof SysDictExtendSubTableProperty)) {
					SysDictExtendSubTableProperty subTable = (SysDictExtendSubTableProperty) property;
					List<?> subProperties = subTable
							.getElementDictExtendModel()
							.getAttachmentPropertyList();
					for (int j = 0; j < subProperties.size(); j++) {
						SysDictAttachmentProperty attachmentProperty = (SysDictAttachmentProperty) subProperties
								.get(j);
						if (attachmentProperty.isCanDisplay()) {
							String label = attachmentProperty.getLabel();

							if (StringUtil.isNull(label)) {
								label = ResourceUtil.getString(attachmentProperty.getMessageKey());
							}
							if (StringUtil.isNull(label)) {
								continue;
							}

							Map<String, Object> node = new HashMap<>();
							node.put("id", property.getName() + "." + attachmentProperty.getName());
							node.put("name",property.getName() + "." + attachmentProperty.getName());
							node.put("label",property.getLabel() + "." + label);
							node.put("type", "Attachment[]");
							node.put("notNull", false);
							rtnVal.add(node);
						}
					}
				}
			}
		}
	}

	/**
	 * Only "common" and "template" are recognised, and any other type returns null; tempId is the
	 * form template's own fdId.
	 */
	public SysDictExtendModel getDict(String tempId, String tempType) throws Exception {
		SysDictExtendModel dict = null;
		if ("common".equals(tempType)) {
			dict = this.getCommonTempDict(tempId);
		} else if ("template".equals(tempType)) {
			dict = this.getTemplateDict(tempId);
		}
		return dict;
	}

	/**
	 * Tries normal templates first and falls back to common ones. fakeType records which search
	 * matched so the dictionary is loaded with the same type.
	 */
	public SysDictExtendModel loadDictByTemplateId(String templateId) throws Exception {
		SysDictExtendModel dict = null;
		String fakeType = "template";
		BaseFormTemplate form = getFormByTempId(templateId, fakeType);
		if (form == null) {
			fakeType = "common";
			form = getFormByTempId(templateId, fakeType);
		}
		if (form != null) {
			dict = getDict(form.getFdId(), fakeType);
		}
		return dict;
	}

	/**
	 * The caller fixes the template type, so there is no fallback to the other type.
	 */
	public SysDictExtendModel loadDictByTemplateId(String templateId, String tempType) throws Exception {
		SysDictExtendModel dict = null;
		BaseFormTemplate form = getFormByTempId(templateId, tempType);
		if(form!=null){
			dict = getDict(form.getFdId(), tempType);
		}
		return dict;
	}

	/**
	 * Searches by the business template id (fdModelId); normal templates are limited to forms
	 * without a parent form. The first record returned by findList is used, or null when none
	 * match.
	 */
	public BaseFormTemplate getFormByTempId(String templateId, String tempType) throws Exception {
		IBaseService o = null;
		HQLInfo hql = new HQLInfo();
		String modelName = "";
		if ("common".equals(tempType)) {
			modelName = SysFormCommonTemplate.class.getName();
			o = this.sysFormCommonTemplateService;
		} else if ("template".equals(tempType)) {
			modelName = SysFormTemplate.class.getName();
			o = this.sysFormTemplateService;
		}
		hql.setModelName(modelName);
		// Read after the model name is set and prepended to the field names of the where block.
		String tableName = hql.getModelTable();
		if (SysFormTemplate.class.getName().equals(modelName)) {
			hql.setWhereBlock(tableName + ".fdModelId=:fdModelId and "
					+ tableName + ".fdParentForm is null");
		}else{
			hql.setWhereBlock(tableName + ".fdModelId=:fdModelId" );
		}
		hql.setParameter("fdModelId", templateId);
		List<BaseFormTemplate> records = o.findList(hql);
		if (records.size() > 0) {
			return records.get(0);
		}
		return null;
	}

	/**
	 * java类型对应的数据库长度
	 */
	@Deprecated
	public String getDbLength(String javaType) {
		// The type is lowercased, so "String" and "STRING" both give "255"; integer gives "11",
		// long "20", and every other type "0". A null type throws NullPointerException here.
		javaType = javaType.toLowerCase();
		String javaName = "";

		if ("string".equals(javaType)) {
			javaName = "255";
		} else if ("double".equals(javaType)) {
			javaName = "0";
		} else if ("integer".equals(javaType)) {
			javaName = "11";
		} else if ("long".equals(javaType)) {
			javaName = "20";
		} else if ("rtf".equals(javaType)) {
			javaName = "0";
		} else if ("date".equals(javaType)) {
			javaName = "0";
		} else if ("time".equals(javaType)) {
			javaName = "0";
		} else if ("datetime".equals(javaType)) {
			javaName = "0";
		} else {
			javaName = "0";
		}
		return javaName;
	}

	/**
	 * Injected; used to check and load normal form templates.
	 */
	private ISysFormTemplateService sysFormTemplateService;
	public void setSysFormTemplateService(
			ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}
	/**
	 * Injected; used to load common form templates.
	 */
	private ISysFormCommonTemplateService sysFormCommonTemplateService;
	public void setSysFormCommonTemplateService(
			ISysFormCommonTemplateService sysFormCommonTemplateService) {
		this.sysFormCommonTemplateService = sysFormCommonTemplateService;
	}
	/**
	 * Injected; loads the dictionaries for every lookup in this class.
	 */
	private DictLoadService loader;
	public void setLoader(DictLoadService loader) {
		this.loader = loader;
	}
	/**
	 * 将Date7类型转换为Date类型
	 */
	private String conversionType(String type) {
		// Only "Date7" is changed, to "Date"; blank or other types come back unchanged.
		if (StringUtils.isNotBlank(type)) {
			if ("Date7".equals(type)) {
				type = "Date";
			}
		}
		return type;
	}
}
