/*
 * Abstract base for a many-to-many link record. One endpoint is stored as a relation model name
 * and id, the other as a target model name and id, and a creation time is kept alongside.
 * IMany2ManyRelationService takes subclasses of this type to add, select, check, update and delete
 * links. The fields are protected, so subclasses can read them directly as well as through the
 * accessors.
 */
package com.selnotix.kmss.kms.lservice.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.lservice.forms.Many2ManyRelationForm;

import java.util.Date;

/**
 * 多对多模板父类
 *
 */

public abstract class Many2ManyRelation extends BaseModel{
	private static final long serialVersionUID = 8479443376262827198L;

	/**
	 * Every subclass gets Many2ManyRelationForm as its form class unless it overrides this method.
	 */
	@Override
	public Class getFormClass() {
		return Many2ManyRelationForm.class;
	}

	/**
	 * 关系模块名
	 */
	protected String fdRelationModelName;
	public String getFdRelationModelName() {
		return fdRelationModelName;
	}
	public void setFdRelationModelName(String fdRelationModelName) {
		this.fdRelationModelName = fdRelationModelName;
	}

	/**
	 * 关系模块ID
	 */
	protected String fdRelationModelId;
	public String getFdRelationModelId() {
		return fdRelationModelId;
	}
	public void setFdRelationModelId(String fdRelationModelId) {
		this.fdRelationModelId = fdRelationModelId;
	}
	/**
	 * 目标关系模块名
	 */
	protected String fdTargetRelationModelName;
	public String getFdTargetRelationModelName() {
		return fdTargetRelationModelName;
	}
	/**
	 * The target name and id together identify the second endpoint, so set both as a pair, just as
	 * with the relation name and id.
	 */
	public void setFdTargetRelationModelName(
			String fdTargetRelationModelName) {
		this.fdTargetRelationModelName = fdTargetRelationModelName;
	}

	/**
	 * 目标关系模块Id
	 */
	protected String fdTargetRelationModelId;
	public String getFdTargetRelationModelId() {
		return fdTargetRelationModelId;
	}
	public void setFdTargetRelationModelId(
			String fdTargetRelationModelId) {
		this.fdTargetRelationModelId = fdTargetRelationModelId;
	}

	/**
	 * 创建时间
	 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
