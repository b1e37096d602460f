/*
 * Collects the inputs for replacing personnel in process definitions through chained calls: pairs
 * of from and to org elements, attribute names, and one replacement scope. Each builder method
 * changes this object and returns it, so calls can be chained. The last scope method called wins,
 * and the scope stays null until one is called. A scope object supplies the name of the replace or
 * delete operation to run and fills a parameter map with its own criteria, such as a module name
 * or a list of template ids.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p><b> 人员替换的参数</b></p>
 */
public class PersonnelReplaceParamenter {

	/**
	 * Attribute names that narrow the replacement; they are appended in call order and duplicates
	 * are kept.
	 */
	private List<String> attributeNames = new ArrayList<>();
	
	private List<PersonnelItem> items = new ArrayList<>();

	/**
	 * Null until scopeAll, scopeModelAll, scopeTemplate or scopeTemplates is called; each of those
	 * calls replaces the previous scope.
	 */
	private ReplaceScope scope;

	public PersonnelReplaceParamenter() {
	}

	/**
	 * Starts with one from/to pair; more pairs can be added with add.
	 */
	public PersonnelReplaceParamenter(SysOrgElement fromPersonnel, SysOrgElement toPersonnel) {
		add(fromPersonnel, toPersonnel);
	}
	

	/**
	 * @return the items
	 */
	public List<PersonnelItem> getItems() {
		// Returns the live list, so changes made by the caller change this parameter object.
		return items;
	}

	/**
	 * @return the scope
	 */
	public ReplaceScope getScope() {
		return scope;
	}

	
	/**
	 * @return the attributeNames
	 */
	public List<String> getAttributeNames() {
		return attributeNames;
	}

	// 作用域为：所有
	public PersonnelReplaceParamenter scopeAll() {
		this.scope = new ReplaceAll();
		return this;
	}

	// 作用域为：所有该模块的模板
	public PersonnelReplaceParamenter scopeModelAll(String templateModelName) {
		this.scope = new ReplaceModelAll(templateModelName);
		return this;
	}

	// 作用域为：一个模板ID
	public PersonnelReplaceParamenter scopeTemplate(String templateId) {
		this.scope = new ReplaceModelTemplate(templateId);
		return this;
	}

	// 作用域为：多个模板ID
	public PersonnelReplaceParamenter scopeTemplates(List<String> templateIds) {
		this.scope = new ReplaceModelTemplate(templateIds);
		return this;
	}

	public PersonnelReplaceParamenter add(SysOrgElement fromPersonnel, SysOrgElement toPersonnel) {
		this.items.add(new PersonnelItem(fromPersonnel, toPersonnel));
		return this;
	}
	
	public PersonnelReplaceParamenter attr(String attrName) {
		this.attributeNames.add(attrName);
		return this;
	}
	
	public PersonnelReplaceParamenter attrs(List<String> attrs) {
		this.attributeNames.addAll(attrs);
		return this;
	}
	

	// 替换范围
	static public abstract class ReplaceScope {
		
		
		/**
		 * Builds a new map on every call and lets the subclass fill it; ReplaceAll leaves it
		 * empty.
		 */
		public Map<String, Object> paramMap(){
			Map<String, Object> params = new HashMap<>();
			handleParamMap(params);
			return params;
		}
		
		public abstract void handleParamMap(Map<String, Object> paramMap);
		
		public abstract String executeReplaceName();

		/**
		 * Derives the attribute-restricted operation name by appending a suffix, e.g.
		 * LbpmNodeDefinitionHandler.replaceAllPersonnel becomes
		 * LbpmNodeDefinitionHandler.replaceAllPersonnelByAttribute.
		 */
		public String executeReplaceByAttributeName() {
			return new StringBuilder(String.valueOf(executeReplaceName())).append("ByAttribute").toString();
		}
		
		public abstract String executeDeleteName();

		/**
		 * Same suffix rule as for replace, e.g. LbpmNodeDefinitionHandler.deleteModelPersonnel
		 * becomes LbpmNodeDefinitionHandler.deleteModelPersonnelByAttribute.
		 */
		public String executeDeleteByAttributeName() {
			return new StringBuilder(String.valueOf(executeDeleteName())).append("ByAttribute").toString();
		}
	}

	// 作用域为：所有
	static class ReplaceAll extends ReplaceScope {

		@Override
		public String executeReplaceName() {
			return "LbpmNodeDefinitionHandler.replaceAllPersonnel";
		}

		@Override
		public String executeDeleteName() {
			return "LbpmNodeDefinitionHandler.deleteAllPersonnel";
		}

		@Override
		public void handleParamMap(Map<String, Object> paramMap) {
		}

	}

	// 作用域为：所有该模块的模板
	static class ReplaceModelAll extends ReplaceScope {

		private String templateModelName;

		ReplaceModelAll(String templateModelName) {
			this.templateModelName = templateModelName;
		}

		public String getTemplateModelName() {
			return this.templateModelName;
		}

		@Override
		public String executeReplaceName() {
			return "LbpmNodeDefinitionHandler.replaceModelPersonnel";
		}

		@Override
		public String executeDeleteName() {
			return "LbpmNodeDefinitionHandler.deleteModelPersonnel";
		}

		@Override
		public void handleParamMap(Map<String, Object> paramMap) {
			// The module name is the only criterion this scope adds to the parameter map.
			paramMap.put("templateModelName", this.templateModelName);
		}
	}

	// 作用域为：单个或者多个模板ID
	static class ReplaceModelTemplate extends ReplaceScope {

		private List<String> templateIds = new ArrayList<>();

		ReplaceModelTemplate(String templateId) {
			this.templateIds.add(templateId);
		}

		/**
		 * Copies the given ids into this scope's own list, so later changes to the caller's list
		 * do not affect the scope.
		 */
		ReplaceModelTemplate(List<String> templateIds) {
			this.templateIds.addAll(templateIds);
		}

		public List<String> getTemplateIds() {
			return templateIds;
		}

		@Override
		public String executeReplaceName() {
			return "LbpmNodeDefinitionHandler.replaceModelTemplatePersonnel";
		}

		@Override
		public String executeDeleteName() {
			return "LbpmNodeDefinitionHandler.deleteModelTemplatePersonnel";
		}

		@Override
		public void handleParamMap(Map<String, Object> paramMap) {
			// Puts this scope's own list into the map, not a copy of it.
			paramMap.put("templateIds", this.templateIds);
		}
	}

	// 替换明细项
	public static class PersonnelItem {
		
		private SysOrgElement fromPersonnel;
		
		private SysOrgElement toPersonnel;
		
		public PersonnelItem(SysOrgElement fromPersonnel, SysOrgElement toPersonnel) {
			this.fromPersonnel = fromPersonnel;
			this.toPersonnel = toPersonnel;
		}

		/**
		 * @return the fromPersonnel
		 */
		public SysOrgElement getFromPersonnel() {
			return fromPersonnel;
		}

		/**
		 * @return the toPersonnel
		 */
		public SysOrgElement getToPersonnel() {
			return toPersonnel;
		}
	}
}
