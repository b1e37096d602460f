/*
 * Builds, once at construction, an index between module paths and the database tables of the
 * Hibernate mappings. init walks each class mapping's subclass closure and joined tables, then
 * each collection table. It hands every entity name and table to add, which derives a module path
 * from the entity's package and records it in both maps. Tables of entities outside the kmss
 * package are ignored, and later lookups only read the maps.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Join;
import org.hibernate.mapping.PersistentClass;

public class ModuleTableMapping {

	private static final Log logger = LogFactory
			.getLog(ModuleTableMapping.class);

	private static final String PACKAGE_PREFIX = "com.selnotix.kmss";

	/**
	 * Maps a module path to the entity and table pairs found for it. Each set is created when the
	 * first table of its module is added.
	 */
	private Map<String, Set<ModuleTableInfo>> MODULE_MODULETABLEINFO = new HashMap<String, Set<ModuleTableInfo>>();

	/**
	 * Maps a table name to its module path. When two modules map the same table, the one added
	 * last wins.
	 */
	private Map<String, String> TABLE_MODULE = new HashMap<String, String>();

	public ModuleTableMapping(final ConfigurationWrapper configurationWrapper) {
		init(configurationWrapper);
	}

	public Set<String> getTablesByModuleName(final String moduleName) {
		final Set<String> set = new HashSet<String>();
		final Set<ModuleTableInfo> moduleTableInfos = MODULE_MODULETABLEINFO
				.get(moduleName);
		if (moduleTableInfos == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("模块：" + moduleName + " 没有hbm配置");
			}
			// An unknown module yields an empty read-only set rather than null.
			return Collections.unmodifiableSet(set);
		}
		for (ModuleTableInfo moduleTableInfo : moduleTableInfos) {
			set.add(moduleTableInfo.getTableName());
		}
		return Collections.unmodifiableSet(set);
	}

	public String getModuleLabelNameByTableName(String tableName) {
		final String modulePath = getModuleNameByTableName(tableName);
		final SysCfgModule sysCfgModule = SysConfigs.getInstance().getModule(
				modulePath);
		// Labels are resolved in this order: the module's configured message key, then the generic
		// "other" label when no module owns the table, and otherwise the raw module path.
		if (sysCfgModule != null
				&& StringUtil.isNotNull(sysCfgModule.getMessageKey())) {
			return ResourceUtil.getString(sysCfgModule.getMessageKey());
		}
		if (StringUtil.isNull(modulePath)) {
			// 其它
			return ResourceUtil.getString("sys-admin:sysAdminDbchecker.other");
		}
		return modulePath;
	}

	public String getModuleNameByTableName(String tableName) {
		return TABLE_MODULE.get(tableName);
	}

	private void init(final ConfigurationWrapper configurationWrapper) {
		Iterator iter = configurationWrapper.getClassMappings();

		while (iter.hasNext()) {
			PersistentClass persistentClass = (PersistentClass) iter.next();
			// 1. subclasses
			Iterator subIter = persistentClass.getSubclassClosureIterator();
			PersistentClass subPersistentClass;
			while (subIter.hasNext()) {
				subPersistentClass = (PersistentClass) subIter.next();
				add(subPersistentClass.getEntityName(), subPersistentClass
						.getTable().getName());
			}
			// 2. joins
			subIter = persistentClass.getSubclassJoinClosureIterator();
			while (subIter.hasNext()) {
				Join join = (Join) subIter.next();
				add(join.getPersistentClass().getEntityName(), join.getTable()
						.getName());
			}
		}

		iter = configurationWrapper.getCollectionMappings();
		// 3. collection
		while (iter.hasNext()) {
			Collection collection = (Collection) iter.next();
			String role = collection.getRole();
			// A collection role is the owning entity name plus "." and the property name, so
			// cutting at the last dot leaves the entity name. For example, "a.b.Model.items"
			// becomes "a.b.Model".
			role = role.substring(0, role.lastIndexOf("."));
			add(role, collection.getCollectionTable().getName());
		}

	}

	private void add(String modelName, String tableName) {
		final String moduleName = getModuleNameByModelName(modelName);
		// Entities whose name lacks the package prefix, or whose path cannot be parsed, have no
		// module and are not indexed.
		if (moduleName == null) {
			return;
		}
		final ModuleTableInfo moduleTableInfo = new ModuleTableInfo(moduleName,
				modelName, tableName);

		if (MODULE_MODULETABLEINFO.containsKey(moduleName)) {
			Set<ModuleTableInfo> set = MODULE_MODULETABLEINFO.get(moduleName);
			set.add(moduleTableInfo);
		} else {
			Set<ModuleTableInfo> set = new HashSet<ModuleTableInfo>();
			set.add(moduleTableInfo);
			MODULE_MODULETABLEINFO.put(moduleName, set);
		}
		TABLE_MODULE.put(tableName, moduleName);
	}

	/**
	 * Function: 获取model所在模块路径
	 */
	private static String getModuleNameByModelName(String modelName) {
		if (StringUtil.isNull(modelName)) {
			return modelName;
		}
		try {
			int prefixIndex = modelName.indexOf(PACKAGE_PREFIX);
			if (prefixIndex < 0) {
				return null;
			}
			String path = modelName.substring(prefixIndex
					+ PACKAGE_PREFIX.length());
			// Keeps the first three dot-separated segments after the prefix. For
			// "com.selnotix.kmss.km.doc.model.KmDoc", the remainder ".km.doc.model.KmDoc" has dots
			// at 0, 3 and 7. substring(0, 8) therefore gives ".km.doc.", and the result is
			// "/km/doc/".
			path = path.substring(0, path.indexOf(".",
					path.indexOf(".", path.indexOf(".") + 1) + 1) + 1);
			return path.replace(".", "/");
		} catch (Exception e) {
			logger.error("解析 [" + modelName + "] 所属模块路径失败!", e);
		}
		return null;
	}

}
