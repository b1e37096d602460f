/*
 * Follows the same pattern for calendar types. It holds string fields for name, icon, order,
 * creator and description, and its reset nulls them before the superclass reset. A class-wide
 * cached map adds the conversion from docCreateId to docCreator with SysOrgElement as target, and
 * getModelClass pairs the form with SysCalendarType.
 */
package com.selnotix.kmss.sys.calendar.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.calendar.model.SysCalendarType;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class SysCalendarTypeForm extends ExtendForm {

	private String fdName = null;

	public String getFdName() {
		return fdName;
	}
	
	public void setFdName(String fdName) {
		this.fdName = fdName;
	}
	
	private String fdIco = null;

	public String getFdIco() {
		return fdIco;
	}

	public void setFdIco(String fdIco) {
		this.fdIco = fdIco;
	}

	/**
	 * Protected, unlike the private fields around it, so subclasses can read and write it directly
	 * without the getter and setter at the end of the class.
	 */
	protected String fdOrder = null;

	private String docCreateId = null;

	public String getDocCreateId() {
		return docCreateId;
	}

	public void setDocCreateId(String docCreateId) {
		this.docCreateId = docCreateId;
	}
	
	private String docCreatorName = null;

	private String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	private String fdDescription = null;

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each declared field is cleared here, so nothing from a previous use survives, before
		// ExtendForm resets its own state.
		this.fdName = null;
		this.fdIco = null;
		this.fdOrder = null;
		this.docCreateId = null;
		this.docCreatorName = null;
		this.docCreateTime = null;
		this.fdDescription = null;
		super.reset(mapping, request);
	}

	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Filled in a local and only then published through the volatile static, so readers never
		// see a partly filled map. The map is shared by all instances, so any change to it affects
		// every form of this class.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("docCreateId",
					new FormConvertor_IDToModel("docCreator",
							SysOrgElement.class));
			SysCalendarTypeForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}

	public Class getModelClass() {
		return SysCalendarType.class;
	}

	public String getFdOrder() {
		return fdOrder;
	}
	
	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

}
