/*
 * Web form for a mapping that links a numbering main record, referenced by fdNumberId, to another
 * record, along with its name, type, content and flow content. Reset clears the id, name, main
 * model name and type before the base reset. The static property map turns the id into the
 * fdNumber association when the form is copied to the model.
 */
package com.selnotix.kmss.sys.number.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.number.model.SysNumberMain;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysNumberMainMappForm extends BaseCoreInnerForm {

	private static final long serialVersionUID = 5832025713825469093L;

	protected String fdNumberId = null;

	public String getFdNumberId() {
		return this.fdNumberId;
	}

	public void setFdNumberId(String fdNumberId) {
		this.fdNumberId = fdNumberId;
	}

	protected String fdNumberName = null;

	public String getFdNumberName() {
		return this.fdNumberName;
	}

	public void setFdNumberName(String fdNumberName) {
		this.fdNumberName = fdNumberName;
	}

	/**
	 * Public as well as reachable through its getter and setter, so other code can also set it
	 * directly.
	 */
	public String fdType = null;
	
	/**
	 * Built once on first use from the base mappings plus the fdNumberId converter, then shared by
	 * every instance of this form.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	public String getFdType() {
		return this.fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdNumberId = null;
		this.fdNumberName = null;
		this.fdMainModelName = null;
		this.fdType = null;
		super.reset(mapping, request);
	}

	public Class getModelClass() {
		return SysNumberMainMapp.class;
	}
	
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("fdNumberId",
					new FormConvertor_IDToModel("fdNumber",
							SysNumberMain.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	protected String fdContent;
	
	protected String fdMainModelName;
	protected String fdFlowContent;

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getFdMainModelName() {
		return fdMainModelName;
	}

	public void setFdMainModelName(String fdMainModelName) {
		this.fdMainModelName = fdMainModelName;
	}

	public String getFdFlowContent() {
		return fdFlowContent;
	}

	public void setFdFlowContent(String fdFlowContent) {
		this.fdFlowContent = fdFlowContent;
	}
}
