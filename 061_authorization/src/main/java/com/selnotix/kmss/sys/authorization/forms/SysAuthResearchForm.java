/*
 * Form carrying an authorization lookup: person, area, role and role type, memo, and names of
 * linked organizations, roles and assignments, plus a role map and an external flag. It extends
 * ActionForm directly and adds no reset of its own, so whatever the inherited reset does is all
 * that clears these fields between uses.
 */
package com.selnotix.kmss.sys.authorization.forms;

import com.selnotix.kmss.web.action.ActionForm;

import java.io.Serializable;
import java.util.Map;

public class SysAuthResearchForm extends ActionForm implements Serializable{

	private static final long serialVersionUID = -5052267317678140526L;

	public SysAuthResearchForm(){
		super();
	}
	
	/**
	 * 授权人员
	 */
	private String personName = null;
	
	public String getPersonName(){
		return personName;
	}
	
	public void setPersonName(String personName){
		this.personName = personName;
	}
	
	/**
	 * 授权类别
	 */
	private String areaName = null;
	
	public String getAreaName(){
		return areaName;
	}
	
	public void setAreaName(String areaName){
		this.areaName = areaName;
	}
	
	/**
	 * 角色名称
	 */
	private String roleName = null;
	
	public String getRoleName(){
		return roleName;
	}
	
	public void setRoleName(String roleName){
		this.roleName = roleName;
	}
	
	/**
	 * 角色类别
	 */
	private String roleType = null;
	
	public String getRoleType(){
		return roleType;
	}
	
	public void setRoleType(String roleType){
		this.roleType = roleType;
	}
	
	/**
	 * 备注
	 */
	private String memo = null;
	
	public String getMemo(){
		return memo;
	}
	
	public void setMemo(String memo){
		this.memo = memo;
	}
	
	/**
	 * 授权对象（人）
	 */
	private String authOrgNames = null;
	
	/**
	 * Names held as one string rather than a list; nothing in this class splits it.
	 */
	public String getAuthOrgNames(){
		return authOrgNames;
	}
	
	public void setAuthOrgNames(String authOrgNames){
		this.authOrgNames = authOrgNames;
	}
	
	/**
	 * 隶属角色
	 */
	private String authRoleNames = null;
	
	public String getAuthRoleNames(){
		return this.authRoleNames;
	}
	
	public void setAuthRoleNames(String authRoleNames){
		this.authRoleNames = authRoleNames;
	}
	
	/**
	 * Raw Map with no key or value types, so callers must agree on what it holds; it is null until
	 * set.
	 */
	private Map fdAuthRoleMap = null;
	
	public Map getFdAuthRoleMap() {
		return fdAuthRoleMap;
	}
	public void setFdAuthRoleMap(Map fdAuthRoleMap) {
		this.fdAuthRoleMap = fdAuthRoleMap;
	}
	private String authAssignNames = null;
	
	public String getAuthAssignNames(){
		return this.authAssignNames;
	}
	
	public void setAuthAssignNames(String authAssignNames){
		this.authAssignNames	= authAssignNames;
	}
	/**
	 * Flag kept as a String rather than a boolean, so any text, including null, can be bound; no
	 * default is given.
	 */
	private String isExternal;

	public String getIsExternal() {
		return isExternal;
	}

	public void setIsExternal(String isExternal) {
		this.isExternal = isExternal;
	}
}
