/*
 * Carries the posted fields of a business authorization item as strings for the
 * LbpmExtBusinessAuth model. getToModelPropertyMap adds one rule to the inherited ones: the posted
 * category id becomes the model's fdCategroy reference. That rule is the reverse of the model's
 * own form mapping. reset clears every field, so a form reused for another request starts empty.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuth;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthCate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a LbpmExtBusinessAuth.
 */
public class LbpmExtBusinessAuthForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdNumber;

	private String fdType;

	private String fdCategoryId;

	private String fdCategoryName;

	/**
	 * Posted as text, for example "false" in SysLbpmExtJobsTest, while the model holds it as a
	 * Boolean that defaults to false.
	 */
	private String fdIsNotDelegate;

	private String fdDesc;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdNumber() {
		return fdNumber;
	}

	public void setFdNumber(String fdNumber) {
		this.fdNumber = fdNumber;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdIsNotDelegate() {
		return fdIsNotDelegate;
	}

	public void setFdIsNotDelegate(String fdIsNotDelegate) {
		this.fdIsNotDelegate = fdIsNotDelegate;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdNumber = null;
		fdType = null;
		fdCategoryId = null;
		fdCategoryName = null;
		fdIsNotDelegate = null;
		fdDesc = null;
		// The fields are cleared first and the parent's reset runs last, so the inherited fields
		// are cleared as well.
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmExtBusinessAuth.class;
	}

	/**
	 * One map is shared by every instance of the form and is built on the first call to
	 * getToModelPropertyMap.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is filled in a local and only then stored in the volatile field, so a reader
		// never sees it half filled. Two first calls at the same moment may each build one, and
		// the later store is kept.
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			// Maps the form key fdCategoryId onto the model property fdCategroy, spelled as the
			// model spells it. LbpmExtBusinessAuth maps fdCategroy.fdId back to fdCategoryId.
			map.put("fdCategoryId", new FormConvertor_IDToModel("fdCategroy", LbpmExtBusinessAuthCate.class));
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
