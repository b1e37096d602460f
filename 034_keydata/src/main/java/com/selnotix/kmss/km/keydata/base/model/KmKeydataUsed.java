/*
 * Records one use of a key data record, keyed by plain string ids rather than object references,
 * along with the time the use was recorded.
 */
package com.selnotix.kmss.km.keydata.base.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 主数据的使用记录：哪条主数据（keydataId）被哪个表单（formName）的哪份文档（modelId）引用
 */
public class KmKeydataUsed extends BaseModel {

	protected String keydataId;

	public String getKeydataId() {
		return keydataId;
	}

	public void setKeydataId(String keydataId) {
		this.keydataId = keydataId;
	}

	protected String formName;

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	protected String modelId;

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	protected Date createTime;

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns null, so no form class is bound to this model.
	 */
	public Class getFormClass() {
		return null;
	}
}
