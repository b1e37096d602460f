/*
 * Builds, once at construction, a two-way index between module paths and the database tables
 * Hibernate maps for them. init walks every class mapping, including subclasses and subclass
 * joins, and every collection mapping. It derives a module path from each entity or owner name and
 * records the pair in two maps, which later lookups only read. getModuleLabelNameByTableName also
 * turns a module path into a display label through the system configuration, which it reaches by
 * reflection.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Join;
import org.hibernate.mapping.PersistentClass;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleTableMapping {
    private static final Logger logger = LoggerFactory.getLogger(ModuleTableMapping.class);

    private static final String PACKAGE_PREFIX = "com.selnotix.kmss";

    /**
     * Maps a module path, such as "/km/doc/", to the model-table records found for it.
     */
    private Map<String, Set<ModuleTableInfo>> MODULE_MODULETABLEINFO = new HashMap<String, Set<ModuleTableInfo>>();

    /**
     * Maps a table name to its module path; when one table is recorded for two modules, the later
     * one in init's walk wins.
     */
    private Map<String, String> TABLE_MODULE = new HashMap<String, String>();

    public ModuleTableMapping(ConfigurationWrapper configurationWrapper) {
        init(configurationWrapper);
    }

    /**
     * Returns a new read-only set of table names; a module with no mappings gives an empty set
     * rather than null, so callers can iterate the result directly.
     */
    public Set<String> getTablesByModuleName(String moduleName) {
        Set<String> set = new HashSet<String>();
        Set<ModuleTableInfo> moduleTableInfos = MODULE_MODULETABLEINFO.get(moduleName);

        if (moduleTableInfos == null) {
            if (logger.isDebugEnabled())
                logger.debug("模块：" + moduleName + " 没有hbm配置");
            return Collections.unmodifiableSet(set);
        }
        for (ModuleTableInfo moduleTableInfo : moduleTableInfos) {
            set.add(moduleTableInfo.getTableName());
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Looks up the module path, then asks the system configuration for that module's message key
     * and localizes it. Without a key it falls back to the path, and when no path exists, as for a
     * table outside the index, to the generic "other" label. A reflection failure is printed and
     * returns the raw path, which may be null.
     */
    public String getModuleLabelNameByTableName(String tableName) {
        String modulePath = getModuleNameByTableName(tableName);

        //桥接com.selnotix.kmss.sys.config.design.SysConfigs
        try {
            Class<?> sysConfigsClazz = Class.forName("com.selnotix.kmss.sys.config.design.SysConfigs");
            Method method = sysConfigsClazz.getDeclaredMethod("getInstance");
            Object sysConfigs = method.invoke(null);
            method = sysConfigsClazz.getDeclaredMethod("getModule", String.class);
            // For a table outside the index, modulePath is null here and is passed to getModule as
            // it is.
            Object sysCfgModule = method.invoke(sysConfigs, modulePath);
            if (sysCfgModule != null) {
                Class<?> sysCfgModuleClazz = Class.forName("com.selnotix.kmss.sys.config.design.SysCfgModule");
                method = sysCfgModuleClazz.getDeclaredMethod("getMessageKey");
                String messageKey = (String) method.invoke(sysCfgModule);
                if (StringUtil.isNotNull(messageKey)) {
                    return ResourceUtil.getString(messageKey);
                }
            }

            if (!StringUtil.isNull(modulePath)) {
                return modulePath;
            } else {
                return ResourceUtil.getString("sys-admin:sysAdminDbchecker.other");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return modulePath;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return modulePath;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return modulePath;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return modulePath;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return modulePath;
        }
    }

    /**
     * This is an exact-key lookup, so unlike ConfigurationWrapper.getTable it is case-sensitive.
     */
    public String getModuleNameByTableName(String tableName) {
        return TABLE_MODULE.get(tableName);
    }

    private void init(ConfigurationWrapper configurationWrapper) {
        Iterator<?> iter = configurationWrapper.getClassMappings();
        while (iter.hasNext()) {
            PersistentClass persistentClass = (PersistentClass) iter.next();
            // Each class in the subclass closure is recorded with its own table, so a single-table
            // hierarchy records the same table several times under different entity names.
            Iterator<?> subIter = persistentClass.getSubclassClosureIterator();
            while (subIter.hasNext()) {
                PersistentClass subPersistentClass = (PersistentClass) subIter.next();
                add(subPersistentClass.getEntityName(), subPersistentClass.getTable().getName());
            }

            // Tables joined in by subclasses are attributed to the entity that owns the join.
            subIter = persistentClass.getSubclassJoinClosureIterator();
            while (subIter.hasNext()) {
                Join join = (Join) subIter.next();
                add(join.getPersistentClass().getEntityName(), join.getTable().getName());
            }
        }

        iter = configurationWrapper.getCollectionMappings();
        while (iter.hasNext()) {
            Collection collection = (Collection) iter.next();
            String role = collection.getRole();
            // A role is the owning entity name plus "." plus the property, so cutting at the last
            // dot leaves the entity name: "com.selnotix.kmss.km.doc.model.KmDoc.attachments"
            // becomes "com.selnotix.kmss.km.doc.model.KmDoc".
            role = role.substring(0, role.lastIndexOf("."));
            add(role, collection.getCollectionTable().getName());
        }
    }

    /**
     * Names whose module cannot be derived give null and are skipped, so their tables appear in
     * neither map.
     */
    private void add(String modelName, String tableName) {
        String moduleName = getModuleNameByModelName(modelName);
        if (moduleName == null)
            return;
        ModuleTableInfo moduleTableInfo = new ModuleTableInfo(moduleName, modelName, tableName);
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

    private static String getModuleNameByModelName(String modelName) {
        if (StringUtil.isNull(modelName))
            return modelName;

        try {
            // Keeps everything after the package prefix and ends after the third dot, then swaps
            // dots for slashes. For "com.selnotix.kmss.km.doc.model.KmDoc" the tail is
            // ".km.doc.model.KmDoc", the dots sit at indexes 0, 3 and 7, and the result is
            // "/km/doc/".
            int prefixIndex = modelName.indexOf(PACKAGE_PREFIX);
            // indexOf finds the prefix anywhere in the name, not only at its start; a name without
            // the prefix maps to no module.
            if (prefixIndex < 0)
                return null;
            String path = modelName.substring(prefixIndex + PACKAGE_PREFIX.length());
            // A tail with fewer than three dots, such as ".km.Doc", makes the outer indexOf return
            // -1, so substring(0, 0) gives an empty path rather than null, and add files the table
            // under "".
            path = path.substring(0, path.indexOf(".", path.indexOf(".", path.indexOf(".") + 1) + 1) + 1);
            return path.replace(".", "/");
        } catch (Exception e) {
            logger.error("解析 [" + modelName + "] 所属模块路径失败!", e);
        }

        return null;
    }
}
