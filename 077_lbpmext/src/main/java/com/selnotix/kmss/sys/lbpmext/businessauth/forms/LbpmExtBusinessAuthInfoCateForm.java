/*
 * Carries a category of business authorization records, its parent and its numbering settings as
 * the form for LbpmExtBusinessAuthInfoCate. Through ISysNumberForm it exposes a
 * SysNumberMainMappForm, the form side of the model's SysNumberMainMapp. reset replaces that
 * object and clears the other fields. getToModelPropertyMap turns the posted parent id into the
 * model's fdParent reference.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfoCate;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a LbpmExtBusinessAuthInfoCate.
 */
public class LbpmExtBusinessAuthInfoCateForm extends ExtendForm implements ISysNumberForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdParentId;

	private String fdParentName;

	/**
	 * Starts as an object rather than null, so callers can read or fill the numbering form without
	 * a null check until the setter is given null.
	 */
	private SysNumberMainMappForm sysNumberMainMappForm = new SysNumberMainMappForm();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

	@Override
	public SysNumberMainMappForm getSysNumberMainMappForm() {
		return sysNumberMainMappForm;
	}

	@Override
	public void setSysNumberMainMappForm(SysNumberMainMappForm sysNumberMainMappForm) {
		this.sysNumberMainMappForm = sysNumberMainMappForm;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdParentId = null;
		fdParentName = null;
		// A new object rather than null keeps the getter non-null after a reset, and drops any
		// numbering values posted before.
		sysNumberMainMappForm = new SysNumberMainMappForm();
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmExtBusinessAuthInfoCate.class;
	}

	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			// This local shadows the static field, so the static one is assigned through the class
			// name below. The return after the block reads the static.
			FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The parent has the same class as the category, which makes the categories a tree;
			// the posted fdParentId is turned into that parent.
			toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel("fdParent", LbpmExtBusinessAuthInfoCate.class));
			LbpmExtBusinessAuthInfoCateForm.toModelPropertyMap = toModelPropertyMap;
		}
		return toModelPropertyMap;
	}
}
