/*
 * Gives schema checkers one access point to Hibernate mapping data. The constructor fetches a
 * metadata wrapper from the configuration by reflection and registers it in HibernateContext, then
 * builds a ModuleTableMapping that walks those mappings. Most getters then read from
 * HibernateContext rather than from the wrapped Configuration, so they depend on that
 * registration. getCheckTables turns a CheckModuleScope into the set of tables to inspect.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import com.selnotix.kmss.sys.hibernate.HibernateContext;
import com.selnotix.kmss.sys.hibernate.spi.MetadataWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.hibernate.engine.spi.Mapping;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;

public class ConfigurationWrapper {
    private final Configuration configuration;

    private ModuleTableMapping moduleTableMapping;

    public ConfigurationWrapper(Configuration configuration) {
        this.configuration = configuration;
        // take the metadata wrapper from HibernateConfiguration via reflection and register it in HibernateContext
        try {
            Class<?> metadataUtilClazz = Class.forName("com.selnotix.kmss.sys.config.loader.HibernateConfiguration");
            Method method = metadataUtilClazz.getDeclaredMethod("getMetadataWrapper");
            // The method is invoked on the configuration argument, so that argument must be an
            // instance of the reflected class. Any failure in this block is only printed,
            // construction carries on, and later getters use whatever wrapper HibernateContext
            // already holds.
            MetadataWrapper metadataWrapper = (MetadataWrapper) method.invoke(configuration);
            HibernateContext.setMetadataWrapper(metadataWrapper);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // This must run after the registration above, because ModuleTableMapping's init reads the
        // class and collection mappings through getClassMappings and getCollectionMappings, which
        // go to HibernateContext.
        moduleTableMapping = new ModuleTableMapping(this);
    }

    /**
     * With full scope this returns the live table iterator. Otherwise each module's table names
     * are resolved to Table objects and collected in a set, so a table listed under two modules
     * comes back once. For example, a scope of {"/km/doc/"} yields the tables ModuleTableMapping
     * recorded for that path. A name that getTable cannot match adds null to the set.
     */
    public Iterator<Table> getCheckTables(CheckModuleScope checkModuleScope) {
        if (checkModuleScope.isAll())
            return getTableMappings();
        else {
            Set<Table> tables = new HashSet<Table>();
            for (String module : checkModuleScope.getFdModules()) {
                Set<String> tableNames = getTablesByModuleName(module);
                for (String tableName : tableNames) {
                    tables.add(getTable(tableName));
                }
            }
            return tables.iterator();
        }
    }

    public Set<String> getTablesByModuleName(String moduleName) {
        return moduleTableMapping.getTablesByModuleName(moduleName);
    }

    /**
     * This returns a display label rather than the module path; it goes through
     * ModuleTableMapping.getModuleLabelNameByTableName.
     */
    public String getModuleNameByTableName(String tableName) {
        return moduleTableMapping.getModuleLabelNameByTableName(tableName);
    }

    public Properties getProperties() {
        return HibernateContext.getProperties();
    }

    public String getProperty(String propertyName) {
        return HibernateContext.getProperties().getProperty(propertyName);
    }

    public Iterator getTableMappings() {
        return HibernateContext.getMetadataWrapper().getTableMappings();
    }

    /**
     * Scans every table mapping in a linear pass, comparing names case-insensitively, and returns
     * the first match or null. getCheckTables calls it once per table name, so the cost grows with
     * names times mappings.
     */
    public Table getTable(String tableName) {
        Iterator iter = getTableMappings();
        while (iter.hasNext()) {
            Table table = (Table) iter.next();
            if (table.getName().equalsIgnoreCase(tableName))
                return table;
        }
        return null;
    }

    public Iterator getClassMappings() {
        return HibernateContext.getMetadataWrapper().getClassMappings();
    }

    public PersistentClass getClassMapping(String entityName) {
        return HibernateContext.getMetadataWrapper().getClassMapping(entityName);
    }

    public Iterator getCollectionMappings() {
        return HibernateContext.getMetadataWrapper().getCollectionMappings();
    }

    public Collection getCollectionMapping(String role) {
        return HibernateContext.getMetadataWrapper().getCollectionMapping(role);
    }

    /**
     * This getter and the next three read the wrapped Configuration itself, unlike the others,
     * which read HibernateContext.
     */
    public Map getSqlFunctions() {
        return configuration.getSqlFunctions();
    }

    public Map getNamedQueries() {
        return configuration.getNamedQueries();
    }

    public Map getNamedSQLQueries() {
        return configuration.getNamedSQLQueries();
    }

    public Map getSqlResultSetMappings() {
        return configuration.getSqlResultSetMappings();
    }

    public Map getFilterDefinitions() {
        return HibernateContext.getMetadataWrapper().getFilterDefinitions();
    }

    public Mapping getMapping() {
        return HibernateContext.getMetadataWrapper().getMapping();
    }
}
