/*
 * Models one node in a tree of business authorization categories, each pointing at its parent
 * through fdParent. It also carries audit fields and, through ISysNumberModel, a SysNumberMainMapp
 * with its numbering settings. getToFormPropertyMap adds the parent's id and name as fdParentId
 * and fdParentName. getFormClass pairs the model with LbpmExtBusinessAuthCateForm.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthCateForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberModel;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * Category tree of business authorizations; its numbering rule numbers the authorizations filed
 * under it.
 */
public class LbpmExtBusinessAuthCate extends BaseModel implements ISysNumberModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/** 上级分类 */
	private LbpmExtBusinessAuthCate fdParent;

	private Date fdCreateTime;

	private SysOrgPerson fdCreator;

	private SysOrgPerson fdAlteror;

	private Date fdAlterTime;

	/**
	 * Created with the category, so getSysNumberMainMappModel returns an object on a new category
	 * until the setter replaces it.
	 */
	private SysNumberMainMapp sysNumberMainMappModel = new SysNumberMainMapp();

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public LbpmExtBusinessAuthCate getFdParent() {
		return fdParent;
	}

	public void setFdParent(LbpmExtBusinessAuthCate fdParent) {
		this.fdParent = fdParent;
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

	@Override
	public SysNumberMainMapp getSysNumberMainMappModel() {
		return sysNumberMainMappModel;
	}

	@Override
	public void setSysNumberMainMappModel(SysNumberMainMapp sysNumberMainMappModel) {
		this.sysNumberMainMappModel = sysNumberMainMappModel;
	}

	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			// Built into a local and published to the volatile static only once it is full. A
			// second first call running at the same time may build another equal map.
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// SysLbpmExtJobsTest relies on this path: the view of a sub category shows its
			// parent's id in the fdParentId field.
			toFormPropertyMap.put("fdParent.fdId", "fdParentId");
			toFormPropertyMap.put("fdParent.fdName", "fdParentName");
			LbpmExtBusinessAuthCate.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmExtBusinessAuthCateForm.class;
	}
}
