/*
 * Wraps a Hibernate Configuration and exposes its mappings, properties and queries through
 * read-only delegates. It adds module lookups through a ModuleTableMapping built from this
 * wrapper. getCheckTables narrows the table mappings to a CheckModuleScope: every table when the
 * scope is all, otherwise the tables of the listed modules.
 */
package com.selnotix.kmss.sys.admin.dbchecker.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.NamingStrategy;
import org.hibernate.engine.Mapping;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;

public class ConfigurationWrapper {

	private final Configuration configuration;
	private ModuleTableMapping moduleTableMapping;

	public ConfigurationWrapper(Configuration configuration) {
		super();
		// Assigned before the ModuleTableMapping is created with this, so any call back into the
		// wrapper from that constructor finds the configuration set.
		this.configuration = configuration;
		moduleTableMapping = new ModuleTableMapping(this);
	}
	
	public Iterator<Table> getCheckTables(CheckModuleScope checkModuleScope){
		if(checkModuleScope.isAll()){
			return this.getTableMappings();
		}else{
			// The set drops duplicates when modules share a table, but the returned order no
			// longer follows the mappings.
			Set<Table> tables = new HashSet<Table>();
			for(String module:checkModuleScope.getFdModules()){
				Set<String> tableNames = this.getTablesByModuleName(module);
				for(String tableName:tableNames){
					// A name with no mapped table adds null, so callers can receive one null
					// element.
					tables.add(getTable(tableName));
				}
			}
			return tables.iterator();
		}
	}
	
	public Set<String> getTablesByModuleName(String moduleName){
		return moduleTableMapping.getTablesByModuleName(moduleName);
	}
	
	public String getModuleNameByTableName(String tableName){
		return moduleTableMapping.getModuleLabelNameByTableName(tableName);
	}

	public Properties getProperties() {
		return configuration.getProperties();
	}

	public String getProperty(String propertyName) {
		return configuration.getProperty(propertyName);
	}

	public Iterator getTableMappings() {
		return configuration.getTableMappings();
	}
	
	/**
	 * Scans all table mappings on every call and returns the first whose name matches ignoring
	 * case, or null. For example, tableName km_doc matches table KM_DOC.
	 */
	public Table getTable(String tableName){
		Iterator iter =  getTableMappings();
		Table table;
		while(iter.hasNext()){
			table = (Table) iter.next();
			if(table.getName().equalsIgnoreCase(tableName))
				return table;
		}
		return null;
	}

	public Iterator getClassMappings() {
		return configuration.getClassMappings();
	}

	public PersistentClass getClassMapping(String entityName) {
		return configuration.getClassMapping(entityName);
	}

	public Iterator getCollectionMappings() {
		return configuration.getCollectionMappings();
	}

	public Collection getCollectionMapping(String role) {
		return configuration.getCollectionMapping(role);
	}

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
		return configuration.getFilterDefinitions();
	}

	public NamingStrategy getNamingStrategy() {
		return configuration.getNamingStrategy();
	}

	public Mapping getMapping() {
		return configuration.getMapping();
	}

}
