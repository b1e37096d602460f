/*
 * Maps each model name to the category field configured for its full-text search, split into a
 * property path and a field name. The maps are built once, lazily, from SysConfigs on the first
 * call of any getter and are then served from memory, so configuration read later is not picked
 * up.
 */
package com.selnotix.kmss.sys.ftsearch.util;

import com.selnotix.kmss.sys.config.design.SysCfgFtSearch;
import com.selnotix.kmss.sys.config.design.SysCfgFtSearchField;
import com.selnotix.kmss.sys.config.design.SysConfigs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *      获取所有后台配置的分类属性值
 * @ClassName FtsearchCategoryUtil  
 */
public class FtsearchCategoryUtil {
	private static volatile Map<String, String> categoryPropertyNameMap;
	private static volatile Map<String, String> categoryFieldNameMap;

	public static String getCategoryPropertyName(String modelName) {
		if (categoryPropertyNameMap == null) {
			init();
		}

		return categoryPropertyNameMap.get(modelName);
	}

	/**
	 * 通过modelName获取分类属性名
	 * 
	 * @param modelName
	 * @return
	 */
	public static String getCategoryFieldName(String modelName) {
		if (categoryFieldNameMap == null) {
			init();
		}

		return categoryFieldNameMap.get(modelName);
	}

	/**
	 * 
	 * modelName内模糊匹配
	 */
	public static String getCategoryFieldNameByModelName(String modelName) {
		if (categoryFieldNameMap == null) {
			init();
		}
		String fieldName = "";

		// Returns the value of the first entry whose model name contains the argument, or an empty
		// string if none does; when several match, HashMap iteration order decides which one.
		for (Map.Entry<String, String> entry : categoryFieldNameMap.entrySet()) {
			if (entry.getKey().contains(modelName)) {
				fieldName = entry.getValue();
				break;
			}
		}

		return fieldName;
	}

	private synchronized static void init() {
		// A second thread that waited on the lock returns here once the first thread has built the
		// maps.
		if (categoryPropertyNameMap != null || categoryFieldNameMap != null) {
			return;
		}
		// The maps are filled locally and published only at the end, so readers never see a
		// half-built map.
		Map<String, String> propertyNameMap = new HashMap<String, String>();
		Map<String, String> fieldNameMap = new HashMap<String, String>();
		SysConfigs sysCfg = SysConfigs.getInstance();
		Map ftSearchs = sysCfg.getFtSearchs();
		Iterator iter = ftSearchs.keySet().iterator();
		while (iter.hasNext()) {
			String modelName = (String) iter.next();
			SysCfgFtSearch ftSearch = (SysCfgFtSearch) ftSearchs
					.get(modelName);
			List fields = ftSearch.getLuceneFields();
			for (Object object : fields) {
				SysCfgFtSearchField field = (SysCfgFtSearchField) object;
				if ("category".equals(field.getName())) {
					String fieldVlaue = field.getProperty();
					String propertyName = "";
					// For example "docCategory.fdName" gives property docCategory and field
					// fdName; a value without a dot keeps the whole string as the field and an
					// empty property.
					if (fieldVlaue.contains(".")) {
						propertyName = fieldVlaue.substring(0, fieldVlaue
								.lastIndexOf("."));
						fieldVlaue = fieldVlaue.substring(fieldVlaue
								.lastIndexOf(".") + 1);
					}
					// If a model has several category fields, the last one overwrites the earlier
					// ones.
					fieldNameMap.put(modelName, fieldVlaue);
					propertyNameMap.put(modelName, propertyName);

				}
			}
		}
		categoryPropertyNameMap = propertyNameMap;
		categoryFieldNameMap = fieldNameMap;

	}
}
