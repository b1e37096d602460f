/*
 * Holds one business authorization item: its name, number, control type, category, delegation
 * flag, description, and who created and last changed it. getFdTypeName turns the integer type
 * into its display name through LbpmExtBusinessAuthUtil. getToFormPropertyMap exposes the
 * category's id and name as fdCategoryId and fdCategoryName on LbpmExtBusinessAuthForm. That form
 * maps fdCategoryId back onto fdCategroy.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.util.LbpmExtBusinessAuthUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * A business authorization item (for example an amount limit) that authorization records grant;
 * fdType is its control type (LbpmExtBusinessAuthUtil).
 */
public class LbpmExtBusinessAuth extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/** 编号 */
	private String fdNumber;

	/** 控件类型 */
	private Integer fdType;

	/** 所属分类 */
	private LbpmExtBusinessAuthCate fdCategroy;

	/** 是否不允许转授 */
	private Boolean fdIsNotDelegate = Boolean.FALSE;

	private String fdDesc;

	private Date fdCreateTime;

	private SysOrgPerson fdCreator;

	private SysOrgPerson fdAlteror;

	private Date fdAlterTime;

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

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	/**
	 * Adding "" turns the Integer into the lookup key: type 1 is looked up as "1". A null type
	 * becomes the string "null" rather than throwing.
	 */
	public String getFdTypeName() {
		return LbpmExtBusinessAuthUtil.getAuthControlTypeNameByType(this.fdType + "");
	}

	public LbpmExtBusinessAuthCate getFdCategroy() {
		return fdCategroy;
	}

	public void setFdCategroy(LbpmExtBusinessAuthCate fdCategroy) {
		this.fdCategroy = fdCategroy;
	}

	public Boolean getFdIsNotDelegate() {
		return fdIsNotDelegate;
	}

	public void setFdIsNotDelegate(Boolean fdIsNotDelegate) {
		this.fdIsNotDelegate = fdIsNotDelegate;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public SysOrgPerson getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgPerson fdCreator) {
		this.fdCreator = fdCreator;
	}

	public SysOrgPerson getFdAlteror() {
		return fdAlteror;
	}

	public void setFdAlteror(SysOrgPerson fdAlteror) {
		this.fdAlteror = fdAlteror;
	}

	public Date getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	/**
	 * Built once, on the first getToFormPropertyMap call, and shared by every instance.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// This local shadows the static field. The map is complete before it is stored through
			// the class name, so a reader of the volatile field never sees it partly filled.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Keys are model property paths and values are form field names: the category's fdId
			// goes to fdCategoryId, which the form's id convertor turns back into the category.
			toFormPropertyMap.put("fdCategroy.fdId", "fdCategoryId");
			toFormPropertyMap.put("fdCategroy.fdName", "fdCategoryName");
			LbpmExtBusinessAuth.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmExtBusinessAuthForm.class;
	}
}
