/*
 * Four value classes for cached property definitions, filter settings, templates and data tables.
 * They are non-static inner classes, so creating one needs an enclosing SysPropertyCache instance,
 * as in cache.new DefineCache(). Templates hold their DefineCache entries as objects but their
 * filter settings only as id strings, and a FilterSettingCache points to its definition by
 * defineId. Only TemplateCache has logic, a match on model name and filter setting ids.
 */
package com.selnotix.kmss.sys.property.util;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * SysPropertyCacheUtil 缓存的条目: 属性定义、筛选项设置、属性模板、数据表的常用字段
 */
public class SysPropertyCache {

	/**
	 * 属性定义缓存
	 */
	public class DefineCache {

		private String defineId;
		private String defineName;
		private String displayType;
		private String type;
		private String structureName;
		/**
		 * Raw Map with no enforced key or value types; the setter stores the given map as it is.
		 */
		private Map paramMap;
		/**
		 * Refers to another entry by id string only, not by object.
		 */
		private String parentId;

		public String getDefineId() {
			return defineId;
		}

		public void setDefineId(String defineId) {
			this.defineId = defineId;
		}

		public String getDefineName() {
			return defineName;
		}

		public void setDefineName(String defineName) {
			this.defineName = defineName;
		}

		public String getDisplayType() {
			return displayType;
		}

		public void setDisplayType(String displayType) {
			this.displayType = displayType;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getStructureName() {
			return structureName;
		}

		public void setStructureName(String structureName) {
			this.structureName = structureName;
		}

		public Map getParamMap() {
			return paramMap;
		}

		public void setParamMap(Map paramMap) {
			this.paramMap = paramMap;
		}

		public String getParentId() {
			return parentId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
	}

	/**
	 * 筛选项设置缓存
	 */
	public class FilterSettingCache {

		private String filterSettingId;
		private String filterSettingName;
		/**
		 * Bean name stored as text; nothing in this class resolves it.
		 */
		private String filterBean;
		/**
		 * Links to a DefineCache entry through that entry's defineId.
		 */
		private String defineId;
		private String modelName;
		private String propertyName;

		public String getFilterSettingId() {
			return filterSettingId;
		}

		public void setFilterSettingId(String filterSettingId) {
			this.filterSettingId = filterSettingId;
		}

		public String getFilterSettingName() {
			return filterSettingName;
		}

		public void setFilterSettingName(String filterSettingName) {
			this.filterSettingName = filterSettingName;
		}

		public String getFilterBean() {
			return filterBean;
		}

		public void setFilterBean(String filterBean) {
			this.filterBean = filterBean;
		}

		public String getDefineId() {
			return defineId;
		}

		public void setDefineId(String defineId) {
			this.defineId = defineId;
		}

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		public String getPropertyName() {
			return propertyName;
		}

		public void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}
	}

	/**
	 * 属性模板缓存
	 */
	public class TemplateCache {

		private String templateId;
		private String templateName;
		private String modelName;
		private Date lastModify;
		private String extendFilePath;
		private String metadata;
		private String jspContent;
		private String jspContentExt;
		private String jspContentPda;
		/**
		 * Ids only; containAllFilterSettingIds compares them with equals.
		 */
		private List<String> filterSettingIds;
		/**
		 * Definition entries held directly as objects, unlike filter settings.
		 */
		private List<DefineCache> defineds;

		public String getTemplateId() {
			return templateId;
		}

		public void setTemplateId(String templateId) {
			this.templateId = templateId;
		}

		public String getTemplateName() {
			return templateName;
		}

		public void setTemplateName(String templateName) {
			this.templateName = templateName;
		}

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		public Date getLastModify() {
			return lastModify;
		}

		public void setLastModify(Date lastModify) {
			this.lastModify = lastModify;
		}

		public String getExtendFilePath() {
			return extendFilePath;
		}

		public void setExtendFilePath(String extendFilePath) {
			this.extendFilePath = extendFilePath;
		}

		public String getMetadata() {
			return metadata;
		}

		public void setMetadata(String metadata) {
			this.metadata = metadata;
		}

		public String getJspContent() {
			return jspContent;
		}

		public void setJspContent(String jspContent) {
			this.jspContent = jspContent;
		}

		public String getJspContentExt() {
			return jspContentExt;
		}

		public void setJspContentExt(String jspContentExt) {
			this.jspContentExt = jspContentExt;
		}

		public String getJspContentPda() {
			return jspContentPda;
		}

		public void setJspContentPda(String jspContentPda) {
			this.jspContentPda = jspContentPda;
		}

		public List<String> getFilterSettingIds() {
			return filterSettingIds;
		}

		public void setFilterSettingIds(List<String> filterSettingIds) {
			this.filterSettingIds = filterSettingIds;
		}

		public List<DefineCache> getDefineds() {
			return defineds;
		}

		public void setDefineds(List<DefineCache> defineds) {
			this.defineds = defineds;
		}

		/**
		 * 模板属于该模型, 且包含全部指定的筛选项设置
		 */
		public boolean containAllFilterSettingIds(List<String> settingIds, String modelName) {
			// A null modelName skips the model check. A non-null one must equal this template's
			// model: asking "a" of a template for "b", or of one whose modelName is null, returns
			// false before ids are looked at.
			if (modelName != null && !modelName.equals(this.modelName)) {
				return false;
			}
			// A null or empty id list matches any template that passed the model check.
			if (settingIds == null || settingIds.isEmpty()) {
				return true;
			}
			// Order and duplicates do not matter: settings [x, y] contain the request [y, y]. A
			// template with null ids fails any non-empty request.
			return filterSettingIds != null && filterSettingIds.containsAll(settingIds);
		}
	}

	/**
	 * 属性数据表缓存
	 */
	public class DbTableCache {

		private String dbTableId;
		private String dbTableName;
		private String entityName;
		private String table;
		private String modelId;
		private String modelName;

		public String getDbTableId() {
			return dbTableId;
		}

		public void setDbTableId(String dbTableId) {
			this.dbTableId = dbTableId;
		}

		public String getDbTableName() {
			return dbTableName;
		}

		public void setDbTableName(String dbTableName) {
			this.dbTableName = dbTableName;
		}

		public String getEntityName() {
			return entityName;
		}

		public void setEntityName(String entityName) {
			this.entityName = entityName;
		}

		public String getTable() {
			return table;
		}

		public void setTable(String table) {
			this.table = table;
		}

		public String getModelId() {
			return modelId;
		}

		public void setModelId(String modelId) {
			this.modelId = modelId;
		}

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}
	}

}
