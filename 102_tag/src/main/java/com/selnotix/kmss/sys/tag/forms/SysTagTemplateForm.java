/*
 * Carries the ids and names of the main tags as two strings, plus an untyped list of relation
 * objects, in a form paired with SysTagTemplate. reset nulls the two strings before the parent's
 * reset runs.
 */
package com.selnotix.kmss.sys.tag.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.tag.model.SysTagTemplate;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysTagTemplateForm extends BaseCoreInnerForm {
	/**
	 * Raw List with no element type. It starts null, and reset does not change it.
	 */
	protected List sysTagMainRelationList = null;
	public List getSysTagMainRelationList() {
		return sysTagMainRelationList;
	}
	
	public void setSysTagMainRelationList(List sysTagMainRelationList) {
		this.sysTagMainRelationList = sysTagMainRelationList;
	}
	
	/**
	 * 主词条ID集合
	 */
	private String fdTagIds = null;
	
	
	/**
	 * Ids and names are separate strings, and nothing here checks that they line up.
	 */
	public String getFdTagIds() {
		return fdTagIds;
	}

	
	public void setFdTagIds(String fdTagIds) {
		this.fdTagIds = fdTagIds;
	}
	
		
	/**
	 * 主词条名称集合
	 */
	private String fdTagNames = null;
	
	
	public String getFdTagNames() {
		return fdTagNames;
	}

	
	public void setFdTagNames(String fdTagNames) {
		this.fdTagNames = fdTagNames;
	}
	
				
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
			this.fdTagIds = null;
			this.fdTagNames = null;
					super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysTagTemplate.class;
	}


}
