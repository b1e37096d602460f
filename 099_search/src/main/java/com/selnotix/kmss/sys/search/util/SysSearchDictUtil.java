/*
 * Maps semicolon-separated property names from a search definition onto data-dictionary
 * properties, producing condition entries and result columns. The dictionary comes from
 * getSysDictModel or getProperties. When the search has a plugin with a dict loader, that loader
 * builds the dictionary, and category loaders use the plugin extension and the template id.
 * Otherwise the global SysDataDict model for fdModelName is used. Load errors are logged and yield
 * empty collections. Fields of sub-table properties are searched one level deep, so their names
 * resolve as well.
 */
package com.selnotix.kmss.sys.search.util;

import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.search.forms.SysSearchMainForm;
import com.selnotix.kmss.sys.search.interfaces.ISysSearchCategoryDictLoader;
import com.selnotix.kmss.sys.search.interfaces.ISysSearchDictLoader;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;
import com.selnotix.kmss.sys.search.web.SearchResultColumn;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * 高级检索数据字典辅助类
 * 
 * 
 */
public abstract class SysSearchDictUtil {

	private static final Logger logger = LoggerFactory
			.getLogger(SysSearchDictUtil.class);

	/**
	 * 获取查询窗口参数Ｓ对象（显示组件用）
	 * 
	 * @param mainForm
	 * @return
	 */
	public static List<SearchConditionEntry> getParamConditionEntry(
			SysSearchMainForm mainForm) {
		// The form's fdParemNames holds the parameter names to show.
		return getConditionEntryByNames(mainForm.getFdParemNames(), mainForm);
	}

	/**
	 * 获取查询窗口参数Ｓ对象（显示组件用）
	 * 
	 * @param main
	 * @return
	 */
	public static List<SearchConditionEntry> getSearchConditionEntries(
			SysSearchMain main) {
		// The stored fdCondition string is the list of names to resolve.
		return getConditionEntryByNames(main.getFdCondition(), main);
	}

	public static List<SearchConditionEntry> getConditionEntryByNames(
			String propertyNames,
			SysSearchMainForm mainForm) {
		List properties = getProperties(mainForm);
		return getConditionEntryByNames(propertyNames, properties);
	}

	/**
	 * 获取查询条件Ｓ对象（页面显示用）
	 * 
	 * @param propertyNames
	 * @param main
	 * @return
	 */
	public static List<SearchConditionEntry> getConditionEntryByNames(
			String propertyNames,
			SysSearchMain main) {
		List properties = getProperties(main);
		return getConditionEntryByNames(propertyNames, properties);
	}

	public static List<SearchConditionEntry> getConditionEntryByNames(
			String propertyNames,
			List<?> properties) {
		List<SearchConditionEntry> entries = new ArrayList<SearchConditionEntry>();
		// Entries follow the order of the names. A name with no match adds nothing, and a name
		// listed twice adds two entries.
		String[] params = propertyNames.split(";");
		for (int index = 0; index < params.length; index++) {
			// A match on a top-level property ends the search for that name.
			for (int i = 0; i < properties.size(); i++) {
				SysDictCommonProperty p = (SysDictCommonProperty) properties
						.get(i);
				// The top-level name is checked before looking inside a sub-table, so a top-level
				// property shadows a same-named sub-table field at the same position.
				if (params[index].equals(p.getName())) {
					SearchConditionEntry entry = new SearchConditionEntry(p);
					entries.add(entry);
					break;
				} else if (p instanceof SysDictExtendSubTableProperty) {
					SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) p;
					List subProperties = subProperty
							.getElementDictExtendModel().getPropertyList();
					for (int si = 0; si < subProperties.size(); si++) {
						SysDictCommonProperty subP = (SysDictCommonProperty) subProperties
								.get(si);
						if (params[index].equals(subP.getName())) {
							SearchConditionEntry entry = new SearchConditionEntry(
									subP);
							entries.add(entry);
							break;
						}
					}
				}
			}
		}
		return entries;
	}

	/**
	 * 根据属性名称，获取查询参数Ｓ对象（显示组件用）
	 * 
	 * @param propertyNames
	 * @param properties
	 * @return
	 */
	public static List<SearchConditionEntry> getConditionEntryByNames(
			String propertyNames,
			Map<?, ?> properties) {
		List<SearchConditionEntry> entries = new ArrayList<SearchConditionEntry>();
		// Only p[0] is used, which is the field itself even when it was found inside a sub-table;
		// the owning sub-table is dropped for conditions.
		String[] params = propertyNames.split(";");
		for (int index = 0; index < params.length; index++) {
			String propertyName = params[index];
			SysDictCommonProperty[] p = findProperty(propertyName, properties);
			if (p != null && p.length > 0) {
				SearchConditionEntry entry = new SearchConditionEntry(p[0]);
				entries.add(entry);
			}
		}
		return entries;
	}

	/**
	 * 获取查询结果Ｓ对象
	 * 
	 * @param propertyNames
	 * @param main
	 * @return
	 */
	public static List<SearchResultColumn> getResultColumnByNames(
			String propertyNames,
			SysSearchMain main) {
		Map properties = getPropertyMap(main);
		// The table name is derived from the search's model name and passed to every column.
		String tableName = ModelUtil.getModelTableName(main.getFdModelName());
		return getResultColumnByNames(tableName, propertyNames, properties);
	}

	/**
	 * 获取查询结果Ｓ对象
	 * 
	 * @param propertyNames
	 * @param properties
	 * @return
	 */
	public static List<SearchResultColumn> getResultColumnByNames(
			String tableName,
			String propertyNames,
			Map<?, ?> properties) {
		List<SearchResultColumn> columns = new ArrayList<SearchResultColumn>();
		String[] params = propertyNames.split(";");
		for (int index = 0; index < params.length; index++) {
			String propertyName = params[index];
			SysDictCommonProperty[] p = findProperty(propertyName, properties);
			if (p != null && p.length > 0) {
				SearchResultColumn col = null;
				// One element means a top-level property. Two mean p[0] is a sub-table field and
				// p[1] its sub-table, which is why they are passed to the constructor in swapped
				// order.
				if (p.length == 1) {
					col = new SearchResultColumn(p[0], tableName);
				} else {
					col = new SearchResultColumn(p[1], p[0], tableName);
				}
				columns.add(col);
			}
		}
		return columns;
	}

	/**
	 * Returns an empty array when the name is not found, [property] for a direct key hit, or
	 * [field, subTable] when the name is found in a sub-table's property map. The first sub-table
	 * in the map's iteration order that holds the name wins.
	 */
	private static SysDictCommonProperty[] findProperty(String propertyName,
			Map<?, ?> properties) {
		// The capacity of 2 is the largest size the result can reach.
		List<SysDictCommonProperty> results = new ArrayList<SysDictCommonProperty>(
				2);
		SysDictCommonProperty p = (SysDictCommonProperty) properties
				.get(propertyName);
		if (p == null) {
			Iterator it = properties.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				if (entry.getValue() instanceof SysDictExtendSubTableProperty) {
					SysDictExtendSubTableProperty subProperty = (SysDictExtendSubTableProperty) entry
							.getValue();
					p = subProperty
							.getElementDictExtendModel().getPropertyMap()
							.get(propertyName);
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
		return results.toArray(new SysDictCommonProperty[results.size()]);
	}

	/**
	 * 获取当前对象的数据字典
	 * 
	 * @return
	 */
	public static SysDictModel getSysDictModel(SysSearchMain main) {
		SysDictModel dictModel = null;
		try {
			// A null plugin means fdKey is empty or no extension has that key for the model, so
			// the global dictionary is used.
			SysSearchPlugin plugin = SysSearchPluginUtil.getDictPlugin(main);
			if(plugin==null){
				dictModel = SysDataDict.getInstance().getModel(main.getFdModelName());
				return dictModel;
			}
			ISysSearchDictLoader loader = plugin.getSysSearchDictLoader();
			if(loader==null){
				dictModel = SysDataDict.getInstance().getModel(main.getFdModelName());
				return dictModel;
			}
			// Category loaders receive the extension and template id, so the dictionary can differ
			// per template; other loaders see only the model name.
			if (loader instanceof ISysSearchCategoryDictLoader) {
				dictModel = ((ISysSearchCategoryDictLoader) loader).loadDict(
						plugin.getExtension(), main.getFdTemplateId());
			} else {
				dictModel = loader.loadDict(main.getFdModelName());
			}
		} catch (Exception e) {
			logger.error("加载数据字典出错:", e);
		}

		return dictModel;
	}

	/**
	 * 获取当前对象的数据字典属性集合
	 * 
	 * @return
	 */
	public static List<?> getProperties(SysSearchMain main) {
		SysDictModel dictModel = getSysDictModel(main);
		if (dictModel == null) {
			return Collections.emptyList();
		}
		return dictModel.getPropertyList();
	}

	/**
	 * 获取当前对象的索引数据字典属性集合
	 * 
	 * @return
	 */
	public static Map<?, ?> getPropertyMap(SysSearchMain main) {

		SysDictModel dictModel = getSysDictModel(main);
		if (dictModel == null) {
			return Collections.emptyMap();
		}
		return dictModel.getPropertyMap();
	}

	/**
	 * 获取当前对象的数据字典属性集合
	 * 
	 * @return
	 */
	public static List<?> getProperties(SysSearchMainForm mainForm) {
		// Follows the same resolution as getSysDictModel but reads from the form. Any failure on
		// the way ends in the catch below and yields an empty list.
		try {
			SysSearchPlugin plugin = SysSearchPluginUtil.getDictPlugin(mainForm);
			if(plugin==null){
				return SysDataDict.getInstance()
						.getModel(mainForm.getFdModelName()).getPropertyList();
			}
			ISysSearchDictLoader loader = plugin.getSysSearchDictLoader();
			if(loader==null){
				return SysDataDict.getInstance()
						.getModel(mainForm.getFdModelName()).getPropertyList();
			}
			// Both branches below overwrite this default.
			List<?> properties = Collections.emptyList();
			SysDictModel dictModel = null;
			if (loader instanceof ISysSearchCategoryDictLoader) {
				dictModel = ((ISysSearchCategoryDictLoader) loader).loadDict(
						plugin.getExtension(), mainForm.getFdTemplateId());
				properties = dictModel.getPropertyList();
			} else {
				dictModel = loader.loadDict(mainForm.getFdModelName());
				properties = dictModel.getPropertyList();
			}
			return properties;

		} catch (Exception e) {
			logger.error("加载数据字典出错:", e);
		}

		return Collections.emptyList();
	}



}
