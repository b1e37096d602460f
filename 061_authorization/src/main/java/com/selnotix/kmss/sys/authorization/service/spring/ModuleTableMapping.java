/*
 * Builds, once at construction, a map from module path to that module's tables for each data
 * dictionary model that SysAuthAreaUtils.getAuthAreaDictModel returns, and answers lookups between
 * module paths, table names and module labels from it. A model's module path comes from its URL:
 * the first two segments, or the first three when no module is configured for two. Models whose
 * path cannot be resolved, or whose module is in the exclusion set, are left out. The map is
 * filled only in the constructor, and the getter returns the map field itself.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.sys.authorization.interfaces.SysAuthAreaUtils;
import com.selnotix.kmss.sys.authorization.model.TableInfo;
import com.selnotix.kmss.sys.config.design.SysCfgModule;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * hbm 模块与数据库表映射关系管理类
 */
public class ModuleTableMapping {

    private final Logger logger = LoggerFactory.getLogger(ModuleTableMapping.class);

    private static final String PACKAGE_PREFIX = "com.selnotix.kmss";

    /**
     * Keyed by module path such as "/a/b/"; each set holds TableInfo entries built from a model
     * name and a table name.
     */
    private Map<String, Set<TableInfo>> moduleTableInfoMap = new HashMap<>();

    /**
     * @return the moduleTableInfoMap
     */
    public Map<String, Set<TableInfo>> getModuleTableInfoMap() {
        return moduleTableInfoMap;
    }

    /**
     * With no exclusions, every resolvable module is mapped.
     */
    public ModuleTableMapping() {
    	this(null);
    }

    public ModuleTableMapping(Set<String> excludeModules) {
        loadMapping(excludeModules);
    }

    /**
     * Returns an unmodifiable copy of the table names, which is empty when the module has no
     * mapped tables.
     */
    public Set<String> getTablesByModulePath(String modulePath) {
        Set<String> tableNameSet = new HashSet<>();
        Set<TableInfo> tableInfoSet = moduleTableInfoMap.get(modulePath);

        if (tableInfoSet != null) {
            for (TableInfo tableInfo : tableInfoSet) {
                tableNameSet.add(tableInfo.getTableName());
            }
        } else {
            if (logger.isDebugEnabled()) {
				logger.debug("模块：" + modulePath + " 没有hbm配置");
			}
        }
        return Collections.unmodifiableSet(tableNameSet);
    }

    /**
     * A table found in no module gets the generic "other" label; a mapped table whose module is
     * not configured or has no message key yields null.
     */
    public String getModuleLabelNameByTableName(String tableName) {
        String moduleLabelName = null;
        String modulePath = getModulePathByTableName(tableName);

        if (StringUtils.hasText(modulePath)) {
            SysCfgModule sysCfgModule = SysConfigs.getInstance().getModule(modulePath);
            if (sysCfgModule != null && StringUtils.hasText(sysCfgModule.getMessageKey())) {
                moduleLabelName = ResourceUtil.getString(sysCfgModule.getMessageKey());
            }
        } else { // 其他模块中的表
            moduleLabelName = ResourceUtil.getString("sys-admin:sysAuthAreaTransfer.other");
        }

        return moduleLabelName;
    }

    /**
     * Linear scan over all modules; if a table name appears under several modules, the one
     * returned depends on HashMap iteration order. A null or blank name returns null.
     */
    public String getModulePathByTableName(String tableName) {
        for (Map.Entry<String, Set<TableInfo>> entry : moduleTableInfoMap.entrySet()) {
            for (TableInfo tableInfo : entry.getValue()) {
                if (StringUtils.hasText(tableName) && tableName.equals(tableInfo.getTableName())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    private void loadMapping(Set<String> excludeModules) {
        SysDataDict dict = SysDataDict.getInstance();
        List<String> modelNames = dict.getModelInfoList();
        for (String modelName : modelNames) {
            // Models for which getAuthAreaDictModel returns null are not mapped.
            SysDictModel model = SysAuthAreaUtils.getAuthAreaDictModel(modelName);
            if (model != null) {
            	add(model, model.getTable(), excludeModules);
            }
        }
    }

    // 添加表映射
    private void add(SysDictModel model, String tableName, Set<String> excludeModules) {
        // 获取模型所属模块路径
        String modulePath = getModulePathByModelName(model);
        String modelName = model.getModelName();
        if (modulePath != null) {
        	// A null or empty exclusion set excludes nothing.
        	if (CollectionUtils.isEmpty(excludeModules) || !excludeModules.contains(modulePath)) {
	            TableInfo tableInfo = new TableInfo(modelName, tableName);
	            // Creates the module's set on first use, then adds to it.
	            if (moduleTableInfoMap.containsKey(modulePath)) {
	                Set<TableInfo> set = moduleTableInfoMap.get(modulePath);
	                set.add(tableInfo);
	            } else {
	                Set<TableInfo> set = new HashSet<>();
	                set.add(tableInfo);
	                moduleTableInfoMap.put(modulePath, set);
	            }
        	} else {
                if (logger.isDebugEnabled()) {
    				logger.debug("模块：" + modulePath + " 没有被处理");
    			}
        	}
        }
    }

    /**
     * For the URL "/a/b/c/d.jsp", splitting on "/" gives ["", "a", "b", "c", "d.jsp"]; the method
     * tries "/a/b/" and, if SysConfigs has no such module, "/a/b/c/". It returns null when the URL
     * is missing, has fewer than three parts, matches no configured module with either candidate,
     * or makes resolution throw.
     */
    private String getModulePathByModelName(SysDictModel model) {
        String modelName = model.getModelName();

        if (StringUtils.hasText(modelName)) {
            try {
                String url = ModelUtil.getModelUrl(modelName);
                if (url == null) {
                	return null;
                }
                String[] paths = url.split("/");
                if (paths.length < 3) {
                	return null;
                }
                String modulePath = new StringBuilder().append("/").append(paths[1]).append("/").append(paths[2]).append("/").toString();
                SysConfigs sysCfg = SysConfigs.getInstance();
                SysCfgModule module = sysCfg.getModule(modulePath);
                if (module == null && paths.length > 3) {
                	modulePath = new StringBuilder().append("/").append(paths[1]).append("/").append(paths[2]).append("/").append(paths[3]).append("/").toString();
                	module = sysCfg.getModule(modulePath);
                }
                if (module == null) {
                	return null;
                }
                return modulePath;
            } catch (Exception e) {
                logger.error(new StringBuilder().append("解析 [").append(modelName).append("] 所属模块路径失败!").toString(), e);
                return null;
            }
        }

        return null;
    }

}
