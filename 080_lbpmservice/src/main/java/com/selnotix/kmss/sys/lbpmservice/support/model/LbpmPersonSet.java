/*
 * Model of a user's workflow settings with its creator and creation time. Conversion to
 * LbpmPersonSetForm uses a property map built on first use and kept in a static field shared by
 * all instances.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPersonSetForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * A user's personal workflow settings: the identity (post or person) used by default when the user
 * drafts or handles.
 */
public class LbpmPersonSet extends BaseModel {

	private static final long serialVersionUID = 1L;

	/** 默认身份ID */
	private String fdDefaultIdentityId;

	private Date fdCreateTime;

	private SysOrgElement fdCreator;

	/**
	 * Only the id is held, as a string; no org element is loaded or checked here.
	 */
	public String getFdDefaultIdentityId() {
		return fdDefaultIdentityId;
	}

	public void setFdDefaultIdentityId(String fdDefaultIdentityId) {
		this.fdDefaultIdentityId = fdDefaultIdentityId;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public SysOrgElement getFdCreator() {
		return fdCreator;
	}

	public void setFdCreator(SysOrgElement fdCreator) {
		this.fdCreator = fdCreator;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Base mappings are copied first so the entries added below extend them rather than
			// replace them.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The creator reaches the form as two plain fields, fdCreatorId and fdCreatorName,
			// taken from its nested fdId and fdName.
			toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
			toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");
			// The creation time goes through a common convertor set to the datetime type rather
			// than being copied as is.
			toFormPropertyMap.put("fdCreateTime", new ModelConvertor_Common("fdCreateTime").setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmPersonSetForm.class;
	}
}
