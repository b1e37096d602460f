/*
 * Stores a code URL with its expiry time and creation time for one person, linked through
 * fdAttention to an organization element. YworkDocPersonCodeForm is the paired form class. The
 * lazily built static property map adds fdAttentionId and fdAttentionName, taken from
 * fdAttention's fdId and fdName.
 */
package com.selnotix.kmss.third.ywork.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.third.ywork.forms.YworkDocPersonCodeForm;

import java.util.Date;

public class YworkDocPersonCode extends BaseModel {

	/**
	 * 到期时间
	 */
	protected Date fdExpireTime;

	/**
	 * 二维码url
	 */
	protected String fdCodeUrl;

	/**
	 * 外部项目创建时间
	 * 
	 */
	protected Date docCreateTime;

	/**
	 * 关注人
	 */
	protected SysOrgElement fdAttention;

	public Date getFdExpireTime() {
		return fdExpireTime;
	}

	public void setFdExpireTime(Date fdExpireTime) {
		this.fdExpireTime = fdExpireTime;
	}

	public String getFdCodeUrl() {
		return fdCodeUrl;
	}

	public void setFdCodeUrl(String fdCodeUrl) {
		this.fdCodeUrl = fdCodeUrl;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public SysOrgElement getFdAttention() {
		return fdAttention;
	}

	public void setFdAttention(SysOrgElement fdAttention) {
		this.fdAttention = fdAttention;
	}

	@Override
	public Class getFormClass() {
		return YworkDocPersonCodeForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Built once on the first call and then shared by all instances; the base mappings are copied
	 * before the two fdAttention entries are added.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdAttention.fdId", "fdAttentionId");
			toFormPropertyMap.put("fdAttention.fdName", "fdAttentionName");
		}
		return toFormPropertyMap;
	}
}
