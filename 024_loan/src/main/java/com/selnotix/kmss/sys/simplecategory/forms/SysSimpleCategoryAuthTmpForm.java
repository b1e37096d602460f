/*
 * Abstract base form for tree categories with template permissions. Every field is a string. reset
 * returns each field to its initial value (null, or "false" for authNotReaderFlag) before the base
 * reset runs. getToModelPropertyMap tells the base conversion how to copy the form into the model.
 * The parent id becomes a parent object of the concrete subclass's own model class, and the
 * creator id and both times are marked not to be converted.
 */
package com.selnotix.kmss.sys.simplecategory.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 简单分类表单基类，对应SysSimpleCategoryAuthTmpModel
 */
public abstract class SysSimpleCategoryAuthTmpForm extends ExtendAuthTmpForm
		implements ISysSimpleCategoryForm {

	/**
	 * Initialised to null here, the same value reset assigns.
	 */
	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	protected String fdDesc = null;

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	protected String fdParentId = null;

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	protected String fdParentName = null;

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

	protected String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	protected String docCreatorName = null;

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	protected String docCreateTime = null;

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	protected String docAlterorName = null;

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * Overrides the interface getter. The model holds this flag as a Boolean whose default is
	 * TRUE.
	 */
	protected String fdIsinheritMaintainer = null;

	@Override
	public String getFdIsinheritMaintainer() {
		return fdIsinheritMaintainer;
	}

	public void setFdIsinheritMaintainer(String fdIsinheritMaintainer) {
		this.fdIsinheritMaintainer = fdIsinheritMaintainer;
	}

	protected String fdIsinheritUser = null;

	public String getFdIsinheritUser() {
		return fdIsinheritUser;
	}

	public void setFdIsinheritUser(String fdIsinheritUser) {
		this.fdIsinheritUser = fdIsinheritUser;
	}

	// 没有可使用者时是否不让任何人使用
	protected String authNotReaderFlag = "false";

	public String getAuthNotReaderFlag() {
		return authNotReaderFlag;
	}

	public void setAuthNotReaderFlag(String authNotReaderFlag) {
		this.authNotReaderFlag = authNotReaderFlag;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		fdDesc = null;
		fdParentId = null;
		fdParentName = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		docAlterorName = null;
		docAlterTime = null;
		fdIsinheritMaintainer = null;
		fdIsinheritUser = null;
		// Reset to "false" rather than null, so a form submitted without this flag still reads
		// "false".
		authNotReaderFlag = "false";
		super.reset(mapping, request);
	}

	/**
	 * Per instance rather than static, because the map captures the concrete subclass's
	 * getModelClass(). A shared static map would give every subclass the class of whichever one
	 * built it first.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	/**
	 * 上级分类ID转为同一模型的上级分类；创建、修改信息由服务端维护
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The base entries come first, so the entries below extend them or replace one with
			// the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The parent id is converted to an object of getModelClass(), so a parent read from
			// the form has the same model class as the category.
			toModelPropertyMap.put("fdParentId",
					new FormConvertor_IDToModel("fdParent", getModelClass()));
			// docCreatorId, docCreateTime and docAlterTime are skipped when the form is copied
			// into the model, so a submitted form does not overwrite them.
			toModelPropertyMap.addNoConvertProperty("docCreatorId");
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
		}
		return toModelPropertyMap;
	}
}
