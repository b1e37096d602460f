/*
 * Form for an authorization resource: name, URL, module name, description, and role IDs and names,
 * all held as Strings. reset nulls all six and then calls the superclass reset; getModelClass
 * returns null, so this form names no model type.
 */
package com.selnotix.kmss.sys.authorization.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysAuthResourceForm extends ExtendForm {
	
	private String fdName = null;
	
	public String getFdName(){
		return fdName;
	}
	
	public void setFdName(String fdName){
		this.fdName = fdName;
	}
	
	private String fdUrl = null;
	
	public String getFdUrl(){
		return fdUrl;
	}
	
	public void setFdUrl(String fdUrl){
		this.fdUrl = fdUrl;
	}
	
	private String fdModuleName = null;
	
	public String getFdModuleName(){
		return fdModuleName;
	}
	
	public void setFdModuleName(String fdModuleName){
		this.fdModuleName = fdModuleName;
	}
	
	private String fdDescription = null;
	
	public String getFdDescription(){
		return fdDescription;
	}
	
	public void setFdDescription(String fdDescription){
		this.fdDescription = fdDescription;
	}
	
	/**
	 * Role IDs in a single string, paired with fdRolesName; this class sets up no conversion rule
	 * for it.
	 */
	private String fdRolesId = null;
	
	public String getFdRolesId(){
		return fdRolesId;
	}
	
	public void setFdRolesId(String fdRolesId){
		this.fdRolesId = fdRolesId;
	}
	
	private String fdRolesName = null;
	
	public String getFdRolesName(){
		return fdRolesName;
	}
	
	public void setFdRolesName(String fdRolesName){
		this.fdRolesName = fdRolesName;
	}
	
	
	/**
	 * Clearing happens before super.reset; a field added to this class needs a line here to be
	 * cleared too.
	 */
	@Override
	public void reset(ActionMapping mapping, 
            		  HttpServletRequest request){
		this.fdName = null;
		this.fdUrl = null;
		this.fdDescription = null;
		this.fdRolesId = null;
		this.fdRolesName = null;
		this.fdModuleName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return null;
	}

}
