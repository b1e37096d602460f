/*
 * Matches the JSON field lists saved on a list view against the data dictionary of its model, and
 * turns them into search condition entries and result columns. The dictionary is loaded through
 * the category dictionary loader bean, using the view's model name and model id. Field names can
 * point at main-table properties, at child fields of sub-table properties written as
 * "subTable.field", or at fixed workflow handler and node names. It also filters and orders the
 * dictionary properties offered in field-picker dialogs, and builds display labels and per-field
 * language labels from form template data. Every method is static and keeps no state between
 * calls.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewBaseForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.result.context.ListviewConditionEntry;
import com.selnotix.kmss.sys.modeling.base.result.model.ListviewResultColumn;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewCategoryDictLoader;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewDictLoader;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbColumn;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only a holder of static helpers; being abstract, it is never instantiated.
 */
public abstract class ModelingAppListviewDictUtil {

	private static final Logger logger = LoggerFactory.getLogger(ModelingAppListviewDictUtil.class);

	/**
	 * 取得列表视图条件入口集合
	 * 
	 * @param main
	 * @return
	 */
	public static List<ListviewConditionEntry> getListviewConditionEntries(
			ModelingAppListviewBase main) {
		// The condition JSON is taken from fdCondition, and the dictionary property list is loaded
		// for the same view.
		return getConditionEntryByNames(main.getFdCondition(), main);
	}

	public static List<ListviewConditionEntry> getConditionEntryByNames(
			String propertyArr, ModelingAppListviewBaseForm mainForm) {
		// The form's dictionary is loaded with getProperties(form), which yields an empty list on
		// failure, so every ordinary field then finds no match.
		List<?> properties = getProperties(mainForm);
		return getConditionEntryByNames(propertyArr, properties);
	}

	public static List<ListviewConditionEntry> getConditionEntryByNames(
			String propertyArr, ModelingAppListviewBase main) {
		List<?> properties = getProperties(main);
		return getConditionEntryByNames(propertyArr, properties);
	}

	/**
	 * Each element of the JSON array must be an object with a "field" key. Workflow handler fields
	 * get an entry with no property; every other field adds at most one entry, and a field that
	 * matches nothing is dropped.
	 */
	public static List<ListviewConditionEntry> getConditionEntryByNames(
			String propertyArr, List<?> properties) {
		List<ListviewConditionEntry> entries = new ArrayList<>();
		// formatJSONArray never returns null, so null, non-array or unparsable text gives an empty
		// result.
		JSONArray array = formatJSONArray(propertyArr);
		for (Object obj : array) {
			JSONObject json = (JSONObject) obj;
			String fieldName = json.getString("field");
			// Handler id and name conditions are not dictionary properties, so their entry carries
			// a null property.
			if ("LbpmExpecterLog_fdHandler|fdId".equals(fieldName)
					|| "LbpmExpecterLog_fdHandler|fdName".equals(fieldName)) {
				ListviewConditionEntry entry = new ListviewConditionEntry(null,
						json);
				entries.add(entry);
			} else if ("LbpmExpecterLog_fdHandler.fdId".equals(fieldName)) {
				json.put("field", "LbpmExpecterLog_fdHandler|fdId");
				ListviewConditionEntry entry = new ListviewConditionEntry(null,
						json);
				entries.add(entry);
			} else if ("LbpmExpecterLog_fdHandler.fdName".equals(fieldName)) {
				json.put("field", "LbpmExpecterLog_fdHandler|fdName");
				ListviewConditionEntry entry = new ListviewConditionEntry(null,
						json);
				entries.add(entry);

			} else {
				String propertyName = fieldName;
				// Example: "fdDept|fdName" gives "fdDept"; "items.fdQty" gives "items". The dot
				// check runs on the full fieldName, so when both occur the cut at the first dot is
				// the one kept.
				if (fieldName.contains("|")) {
					// 复合列当做主表字段处理
					propertyName = fieldName.substring(0,
							fieldName.indexOf("|"));
				}
				if (fieldName.contains(".")) {
					propertyName = fieldName.substring(0, fieldName.indexOf("."));
				}
				// Remembers the size before the property scan, so the code below can tell whether
				// a direct match added an entry for this field.
				int entryCount = entries.size();
				ListviewConditionEntry fallback = null;
				for (int i = 0; i < properties.size(); i++) {
					SysDictCommonProperty p = (SysDictCommonProperty) properties
							.get(i);
					if (propertyName.equals(p.getName())) {
						// A sub-table whose own name matches is searched by the text after the
						// first dot. For "items.fdQty" that is "fdQty"; with no dot the whole name
						// is used. The outer scan stops here whether or not a child matched.
						if (p instanceof SysDictExtendSubTableProperty) {
							SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) p;
							String[] nameArr = fieldName.split("\\.");
							String equalsName = fieldName;
							if (nameArr != null && nameArr.length > 1) {
								equalsName = nameArr[1];
							}
							List<?> subProperties = subProperty
									.getElementDictExtendModel().getPropertyList();
							for (int si = 0; si < subProperties.size(); si++) {
								SysDictCommonProperty subP = (SysDictCommonProperty) subProperties
										.get(si);
								if (equalsName.equals(subP.getName())) {
									ListviewConditionEntry entry = new ListviewConditionEntry(
											subP, json);
									entries.add(entry);
									break;
								}
							}
							break;
						} else {
							ListviewConditionEntry entry = new ListviewConditionEntry(
									p, json);
							entries.add(entry);
							break;
						} // if
					} else {
						// 明细表查询条件字段格式为：子表名称.明细表字段名称
						if (p instanceof SysDictExtendSubTableProperty) {
							SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) p;
							String[] nameArr = fieldName.split("\\.");
							String equalsName = fieldName;
							if (nameArr != null && nameArr.length > 1) {
								equalsName = nameArr[1];
							}
							List<?> subProperties = subProperty
									.getElementDictExtendModel().getPropertyList();
							for (int si = 0; si < subProperties.size(); si++) {
								SysDictCommonProperty subP = (SysDictCommonProperty) subProperties
										.get(si);
								if (equalsName.equals(subP.getName())) {
									if (fallback == null) {
										fallback = new ListviewConditionEntry(
												subP, json);
									}
									break;
								}
							}
						}
					} // if
				} // for
				// Example: field "fdQty" with no main property of that name, while sub-table
				// "items" has child "fdQty": no direct entry is added, so the fallback for
				// items.fdQty is used.
				if (entries.size() == entryCount && fallback != null) {
					entries.add(fallback);
				}
			}// if
		} // for
		return entries;
	}

	/**
	 * Unlike the list overload, the whole "field" value is the lookup key, with no dot or pipe
	 * splitting. For a sub-table hit, p[0] is the child property.
	 */
	public static List<ListviewConditionEntry> getConditionEntryByNames(
			String propertyArr, Map<?, ?> properties) {
		List<ListviewConditionEntry> entries = new ArrayList<>();
		JSONArray array = formatJSONArray(propertyArr);
		for (Object obj : array) {
			JSONObject json = (JSONObject) obj;
			String propertyName = json.getString("field");
			SysDictCommonProperty[] p = findProperty(propertyName, properties);
			if (p != null && p.length > 0) {
				ListviewConditionEntry entry = new ListviewConditionEntry(p[0],
						json);
				entries.add(entry);
			} // if
		} // for
		return entries;
	}

	/**
	 * 进行 JSONArray 格式处理
	 * 
	 * @param propertyArr
	 * @return
	 */
	private static JSONArray formatJSONArray(String propertyArr) {
		// Only text starting with "[" is parsed, which keeps a JSON object or plain text from
		// being read as an array. A parse error is logged and treated as empty.
		if (propertyArr == null || !propertyArr.startsWith("[")) {
			return new JSONArray();
		}
		try {
			return JSONArray.fromObject(propertyArr);
		} catch (Exception e) {
			logger.warn("JSONArray格式错误 propertyArr=" + propertyArr, e);
		}
		return new JSONArray();
	}

	public static List<ListviewResultColumn> getResultColumnByJSONArray(
			String propertyArr, ModelingAppListviewBase main, Boolean isDisplayCssColumn) {
		Map<?, ?> properties = getPropertyMap(main);
		// The table name comes from the model class name and is handed to every column built
		// below.
		String tableName = ModelUtil.getModelTableName(main.getFdModelName());
		JSONArray propertyArray = formatJSONArray(propertyArr);
		// isDisplayCssColumn is a Boolean unboxed here, so it must not be null.
		if(isDisplayCssColumn) {
			//将项目样式中配置的列也构建成视图中的列
			propertyArray = getAllDisplayColumn(propertyArray,main);
		}
		return getResultColumnByJSONArray(tableName,
				propertyArray, properties);
	}

	public static List<ListviewResultColumn> getResultColumnByJSONArray(
			String tableName, JSONArray array, Map<?, ?> properties) {
		List<ListviewResultColumn> columns = new ArrayList<>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject json = (JSONObject) array.get(i);
			String propertyName = json.getString("field");
			// Only the part before the first dot is looked up, so "items.fdQty" is resolved as
			// "items".
			if (propertyName.contains(".")) {
				propertyName = propertyName.substring(0,
						propertyName.indexOf("."));
			}

			// -1 marks a column with no configured width.
			int width = -1;
			if (json.containsKey("width")) {
				width = json.getInt("width");
			}

			SysDictCommonProperty[] p = findProperty(propertyName, properties);
			if (p != null && p.length > 0) {
				ListviewResultColumn col = null;
				// findProperty returns [child, subTable] for a sub-table hit, and that pair is
				// passed to the column as (subTable, child).
				if (p.length == 1) {
					col = new ListviewResultColumn(p[0], tableName, width);
				} else {
					col = new ListviewResultColumn(p[1], p[0], tableName, width);
				}
				columns.add(col);
			}
		}
		return columns;
	}
	/**
	 * fdDisplayCssSet is parsed with fastjson as an object whose values are arrays of style items,
	 * each holding a "where" array. Each where item's name.value is appended to the passed array
	 * as {"field": value} unless already present. The array is changed in place; on any exception
	 * the error is logged and the array is returned as filled so far.
	 */
	private static JSONArray getAllDisplayColumn(JSONArray array, ModelingAppListviewBase main) {
		try{
			String fdDisplayCssSet = main.getFdDisplayCssSet();
			if(StringUtil.isNotNull(fdDisplayCssSet) && !"{}".equals(fdDisplayCssSet)){
				com.alibaba.fastjson.JSONObject displayCssSet = com.alibaba.fastjson.JSONObject.parseObject(fdDisplayCssSet);
				Iterator keyIterator = displayCssSet.keySet().iterator();
				while(keyIterator.hasNext()) {
					String str      = (String)keyIterator.next();
					com.alibaba.fastjson.JSONArray displayCssSetItemArr = (com.alibaba.fastjson.JSONArray) displayCssSet.get(str);
					for(int i = 0; i < displayCssSetItemArr.size(); i++){
						com.alibaba.fastjson.JSONObject displayCssSetItem = (com.alibaba.fastjson.JSONObject) displayCssSetItemArr.get(i);
						com.alibaba.fastjson.JSONArray whereArr = displayCssSetItem.getJSONArray("where");
						// Items with an empty where list add no columns.
						if(whereArr.size() != 0) {
							for(int j = 0; j < whereArr.size(); j++) {
								com.alibaba.fastjson.JSONObject whereItem = (com.alibaba.fastjson.JSONObject) whereArr.get(j);
								com.alibaba.fastjson.JSONObject propertyItem = whereItem.getJSONObject("name");
								String propertyValue = propertyItem.getString("value");
								// The check runs against the array that is growing, so a field
								// named in several style rules is added only once.
								if(!containField(array,propertyValue)) {
									com.alibaba.fastjson.JSONObject newPropertyItem = new com.alibaba.fastjson.JSONObject();
									newPropertyItem.put("field", propertyValue);
									array.add(newPropertyItem);
								}
							}
						}
					}
				}
			}
		}catch (Exception e) {
			logger.error("解析列表显示项样式构建成列出错:", e);
		}
		return array;
	}
	/**
	 * Linear scan on "field"; entries with a null or empty field never match.
	 */
	private static Boolean containField(JSONArray array,String propertyField) {
		Boolean flag = false;
		for (int i = 0; i < array.size(); i++) {
			JSONObject json = (JSONObject) array.get(i);
			String propertyName = json.getString("field");
			if(StringUtil.isNotNull(propertyName) && propertyName.equals(propertyField)){
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Returns an array of zero, one or two properties. Two means [child property, owning
	 * sub-table].
	 */
	private static SysDictCommonProperty[] findProperty(String propertyName,
			Map<?, ?> properties) {
		// 流程待我办代办人、待办节点特殊处理
		List<SysDictCommonProperty> results = new ArrayList<>(2);
		// Workflow handler and node columns have no dictionary entry, so a property is built here
		// that carries only a name and a message key for the column label.
		if ("LbpmExpecterLog_fdHandler".equals(propertyName)) {
			// "待办人" 显示为 "办理人审批状态"
			SysDictCommonProperty p = new SysDictCommonProperty();
			p.setName(propertyName);
			p.setMessageKey("sys-modeling-base:modelingAppListview.wfHandlerName");
			results.add(p);
			return results.toArray(new SysDictCommonProperty[0]);
		} else if ("LbpmExpecterLog_fdNode".equals(propertyName)) {
			// "待办节点" 显示为 "审批节点"
			SysDictCommonProperty p = new SysDictCommonProperty();
			p.setName(propertyName);
			p.setMessageKey("sys-modeling-base:modelingAppListview.wfNodeName");
			results.add(p);
			return results.toArray(new SysDictCommonProperty[0]);
		}
		// A direct key match in the main dictionary takes priority over any sub-table child with
		// the same name.
		SysDictCommonProperty p = (SysDictCommonProperty) properties
				.get(propertyName);
		if (p == null) {
			// 遍历key 在kv 中获取对应的sub 子表信息，具体的value 找子表字典
			// 再次查找字典，优先级略低，但可以找到与key 名称相同子表字段
			Iterator<?> entryIterator = properties.entrySet().iterator();
			// Sub-tables are tried in the map's iteration order, and the first one whose child map
			// holds the name wins.
			while (entryIterator.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry) entryIterator.next();
				if (entry.getValue() instanceof SysDictExtendSubTableProperty) {
					SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) entry
							.getValue();
					p = subProperty
							.getElementDictExtendModel().getPropertyMap().get(propertyName);
					if (p != null) {
						results.add(p);
						results.add(subProperty);
						break;
					}
				}
			}
		} else {
			results.add(p);
		}
		// An empty array means not found; callers check the length before use.
		return results.toArray(new SysDictCommonProperty[0]);
	}

	/**
	 * 根据主模型名获取扩展字典
	 * 
	 * @param main
	 * @return
	 */
	public static SysDictModel getSysDictModel(ModelingAppListviewBase main) {
		// fdModel must be set, since its id is read here.
		return getSysDictModel(main.getFdModelName(),
				main.getFdModel().getFdId());
	}

	public static SysDictModel getSysDictModel(String fdMainModelName,
			String fdAppModelId) {
		try {
			// The bean is looked up by name and cast to the category loader. A missing bean, a
			// failed cast or a load error is logged and yields null.
			IModelingAppListviewDictLoader loader = (IModelingAppListviewDictLoader) SpringBeanUtil
					.getBean("modelingAppListviewCategoryDictLoader");
			return ((IModelingAppListviewCategoryDictLoader) loader)
					.loadDict(fdMainModelName, fdAppModelId);
		} catch (Exception e) {
			logger.error("加载数据字典出错:", e);
		}
		return null;
	}

	public static List<SysDictCommonProperty> getProperties(
			ModelingAppListviewBase main) {
		// A missing dictionary becomes an empty list, so callers can loop without a null check.
		SysDictModel dictModel = getSysDictModel(main);
		if (dictModel == null) {
			return Collections.emptyList();
		} else {
			return dictModel.getPropertyList();
		}
	}

	public static Map<String, SysDictCommonProperty> getPropertyMap(
			ModelingAppListviewBase main) {
		SysDictModel dictModel = getSysDictModel(main);
		if (dictModel == null) {
			// The empty map lets findProperty run normally, finding only the fixed workflow names.
			return Collections.emptyMap();
		} else {
			return dictModel.getPropertyMap();
		}
	}

	public static List<SysDictCommonProperty> getProperties(
			ModelingAppListviewBaseForm mainForm) {
		try {
			IModelingAppListviewDictLoader loader = (IModelingAppListviewDictLoader) SpringBeanUtil
					.getBean("modelingAppListviewCategoryDictLoader");
			// The form variant uses fdModelId directly instead of going through a model object.
			SysDictModel dictModel = ((IModelingAppListviewCategoryDictLoader) loader)
					.loadDict(mainForm.getFdModelName(), mainForm.getFdModelId());
			if (dictModel != null) {
				return dictModel.getPropertyList();
			}
		} catch (Exception e) {
			logger.error("加载数据字典出错:", e);
		}
		return Collections.emptyList();
	}

	/**
	 * Decides whether a property may appear in a picker dialog; the checks run in order and the
	 * first match decides. Example: a stored textarea on a CLOB column returns true for dialogType
	 * "export" or "listview", because that check comes before the CLOB test, and false for any
	 * other dialog type.
	 */
	public static boolean isOptionProperty(
			SysDictCommonProperty commonProperty, SysFormDbTable dbTable, String dialogType) {
		if (commonProperty instanceof SysDictComplexProperty) {
			return false;
		} else if (commonProperty instanceof SysDictIdProperty) {
			// Id properties with a generator are excluded; other id properties are offered.
			if (((SysDictIdProperty) commonProperty).getGenerator() != null) {
				return false;
			}
			return true;
		} else if (commonProperty instanceof SysDictExtendProperty) {
			if (!commonProperty.isStore()) {
				// 不存择字段不可选
				return false;
			}
			if ("RTF".equals(commonProperty.getType())) {
				// 富文本,不能排序，过滤
				return false;
			}
			// 导出可选字段 支持过滤
			if ("textarea".equals(commonProperty.getBusinessType())
					&& ("export".equals(dialogType) || "listview".equals(dialogType))) {
				return true;
			}
			if ("textarea".equals(commonProperty.getBusinessType())
					&& textareaIsClob(commonProperty.getName(), dbTable)) {
				// 多行文本如果是clob类型 不可选，过滤
				return false;
			}
			return true;
		} else {
			// Any property that is not complex, id or extended must have a message key, must not
			// be of the ModelingAppModel type, and must be marked displayable.
			if (commonProperty.getMessageKey() == null) {
				// 创建者、创建时间、修改者、修改时间、流程参数字段过滤
				// 流程归档拼音简码过滤
				return false;
			}

			if (commonProperty.getType() != null && commonProperty
					.getType().equals(ModelingAppModel.class.getName())) {
				// 分类字段类型为ModelingAppModel则过滤(没有key和field)
				return false;
			}
			return commonProperty.isCanDisplay();
		}
	}

	/**
	 * Returns true only when a column whose name equals the property name has data type "CLOB".
	 * The first matching column decides.
	 */
	private static boolean textareaIsClob(String name, SysFormDbTable dbTable) {
		// 数据表不存在
		if (dbTable == null || name == null) {
			return false;
		}
		if (dbTable.getFdColumns() == null || dbTable.getFdColumns().isEmpty()) {
			return false;
		}
		for (Object column : dbTable.getFdColumns()) {
			SysFormDbColumn fdColumn = (SysFormDbColumn) column;
			if (name.equals(fdColumn.getFdColumn())) {
				// 表示存在数据表字段
				return "CLOB".equals(fdColumn.getFdDataType());
			}
		}
		// 不存在数据表字段,非数据表字段
		return false;
	}

	/**
	 * Flattens sub-tables into their offered child fields. Main-table properties come before the
	 * children of later sub-tables in the loop, so a child already collected is skipped. The
	 * result is sorted with the dictionary property comparator.
	 */
	public static List<SysDictCommonProperty> getDictPropertyList(
			ModelingAppListviewBaseForm mainForm, String dialogType) {
		List<SysDictCommonProperty> properties = getProperties(mainForm);
		SysFormDbTable dbTable = getDbTable(mainForm.getFdModelId());
		List<SysDictCommonProperty> propertyList = new ArrayList<>();
		for (SysDictCommonProperty property : properties) {
			// contains relies on the property's equals, so repeats are dropped.
			if (isFilterSubject(property) || propertyList.contains(property)) {
				continue;
			}
			if (!isOptionProperty(property, dbTable, dialogType)) {
				continue;
			}
			if (property instanceof SysDictExtendSubTableProperty) {
				SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) property;
				List<?> subProperties = subProperty
						.getElementDictExtendModel().getPropertyList();
				for (int si = 0; si < subProperties.size(); si++) {
					if (subProperties.get(
							si) instanceof SysDictCommonProperty) {
						SysDictCommonProperty p = (SysDictCommonProperty) subProperties
								.get(si);
						// 子表中有属性已经在主表存在则不处理，弹框中主表中的优先级比子表高
						if (isFilterSubject(p) || propertyList.contains(p)) {
							continue;
						}
						if (!isOptionProperty(p, dbTable, dialogType)) {
							continue;
						}
						// 设置明细表关联表的别名
						p.setRelationTable("_" + subProperty.getName() + "_"
								+ subProperty.getLabel() + "_");
						propertyList.add(p);
					}
				}
			} else {
				propertyList.add(property);
			}
		}
		Collections.sort(propertyList, SysDictPropertyComparator.getInstance());
		return propertyList;
	}

	/**
	 * 获取数据库表
	 *
	 * @param fdAppModelId
	 * @return
	 */
	private static SysFormDbTable getDbTable(String fdAppModelId) {
		IModelingAppModelService modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
				.getBean("modelingAppModelService");
		try {
			return modelingAppModelService.getDbTable(fdAppModelId);
		} catch (Exception e) {
			logger.error("获取dbTable", e);
		}
		return null;
	}

	/**
	 * 获取明细表的父级字典的label
	 *
	 * @param allProperties
	 * @return
	 */
	public static Map<String, String> getParentLabel(List<SysDictCommonProperty> allProperties) {
		Map<String, String> parentLabel = new HashMap<>();
		for (int i = 0; i < allProperties.size(); i++) {
			SysDictCommonProperty property = allProperties.get(i);
			if (property instanceof SysDictExtendSubTableProperty) {
				SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) property;
				List<?> subProperties = subProperty.getElementDictExtendModel()
						.getPropertyList();
				for (Iterator<?> it = subProperties.iterator(); it.hasNext();) {
					SysDictCommonProperty p = (SysDictCommonProperty) it
							.next();
					parentLabel.put(p.getName(), subProperty.getLabel());
				}
			}
		}
		return parentLabel;
	}

	/**
	 * 构建表单字段多语言信息
	 *
	 * @param propertyList
	 * @param fdId
	 * @return
	 */
	public static JSONObject buildFormTemplateLangInfo(
			List<SysDictCommonProperty> propertyList, String fdId) {
		JSONObject propLangInfo = new JSONObject();
		try {
			IModelingAppListviewService modelingAppListviewService = (IModelingAppListviewService) SpringBeanUtil
					.getBean("modelingAppListviewService");
			JSONArray langInfo = modelingAppListviewService.getFormTemplateLangInfo(fdId);
			if (langInfo != null && langInfo.size() > 0) {
				for (SysDictCommonProperty prop : propertyList) {
					String name = prop.getName();
					for (int i = 0; i < langInfo.size(); i++) {
						JSONObject obj = langInfo.getJSONObject(i);
						if (obj.containsKey("c_id") && obj.getString("c_id").equals(name)) {
							JSONObject option = obj.getJSONObject("c_option");
							if (option != null) {
								JSONObject label = null;
								if (option.containsKey("content")) {
									label = option.getJSONObject("content");
								} else if (option.containsKey("label")) {
									label = option.getJSONObject("label");
								}
								if (label != null) {
									propLangInfo.put(name, label);
								}
							}
							// Stops at the first entry with this c_id, even when it carried no
							// usable label.
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.warn("构建表单字段多语言失败：", e);
		}
		return propLangInfo;
	}

	/**
	 * 取得字段的显示名
	 *
	 * @param propLangInfo
	 * @param parentLabel
	 * @param property
	 * @return
	 */
	public static String buildeFieldText(JSONObject propLangInfo,
			Map<String, String> parentLabel, SysDictCommonProperty property) {
		String fieldText = null;
		if (StringUtil.isNotNull(property.getMessageKey())) {
			fieldText = ResourceUtil.getString(property
					.getMessageKey());
		} else {
			// 自定义字段（包括大多数系统字段，例如创建者：docAuthor）
			if (property instanceof SysDictExtendProperty) {
				fieldText = StringUtil.isNull(fieldText) ? ((SysDictExtendProperty) property)
						.getLabel() : fieldText;
				if (StringUtil.isNotNull(fieldText) && parentLabel != null) {
					String pre = parentLabel.get(property.getName());
					if (pre != null) {
						fieldText = pre + "." + fieldText;
					}
				}
			}
			// 系统字段
			else {
				fieldText = property.getName();
			}
		}
		return fieldText;
	}

	/**
	 * 取得表单字段多语言Label
	 * 
	 * @param propLangInfo
	 * @param name
	 * @return
	 */
	private static String getLangLabel(JSONObject propLangInfo, String name) {
		if (!propLangInfo.containsKey(name)) {
			return null;
		}
		String label = null;
		JSONObject langLabel = propLangInfo.getJSONObject(name);
		if (langLabel != null) {
			// Builds a "language-country" key. Example: zh_CN gives "zh-CN". A locale with no
			// country, such as "en", ends as "en-", which usually misses, so the "default" label
			// is used.
			Locale locale = ResourceUtil.getLocaleByUser();
			String lang = locale.getLanguage();
			if (!lang.contains("-")) {
				lang = locale.toString().replace("_", "-");
			}
			if (!lang.contains("-")) {
				lang = locale.getLanguage() + "-"
						+ locale.getCountry();
			}
			if (langLabel.containsKey(lang)) {
				label = langLabel.getString(lang);
			}
			if (StringUtil.isNull(label) && langLabel.containsKey("default")) {
				label = langLabel.getString("default");
			}
		}
		return label;
	}

	/**
	 * 过滤搜索条数据
	 * 
	 * @param property
	 * @return
	 */
	private static Boolean isFilterSubject(SysDictCommonProperty property) {
		Boolean flag = false;
		if (property instanceof SysDictExtendProperty) {
			SysDictExtendProperty sproperty = (SysDictExtendProperty) property;
			if (sproperty.getBusinessType() != null) {
				if (sproperty.getBusinessType().endsWith("address")
						&& sproperty.getMutiValueSplit() != null) {
					// 地址本多选分号的过滤掉,数据库创建时使用的单选的分隔符
					flag = true;
				}
				// 过滤填报字段
				if (sproperty.getBusinessType().equals("filling")) {
					flag = true;
				}

			}
		}
		return flag;
	}
}
