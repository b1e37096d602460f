/*
 * Persistent log entry for an operation on a document. It records the main document's model name
 * and id, the operated document's subject, the operation name, time and description, the status
 * before the operation, and the operator. Only the operator reference needs flattening for
 * KmsCommonRecycleLogForm.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsCommonRecycleLogForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

public class KmsCommonRecycleLog extends BaseModel {

	/**
	 * 主文档Id
	 */
	protected String fdModelId;

	/**
	 * 主文档名称
	 */
	protected String fdModelName;

	/**
	 * 操作文档名称
	 */
	protected String operateDocSubject;

	/**
	 * 操作时间
	 */
	protected java.util.Date fdOperateTime;

	/**
	 * 操作文档
	 */
	protected String fdOperateName;

	/**
	 * 文档状态
	 */
	protected String fdStatusBefore;

	/**
	 * 操作人员
	 */
	protected com.selnotix.kmss.sys.organization.model.SysOrgElement fdOperator;

	/**
	 * 操作描述
	 */
	protected String fdOperateDescription;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getOperateDocSubject() {
		return operateDocSubject;
	}

	public void setOperateDocSubject(String operateDocSubject) {
		this.operateDocSubject = operateDocSubject;
	}

	public Date getFdOperateTime() {
		return fdOperateTime;
	}

	public void setFdOperateTime(Date fdOperateTime) {
		this.fdOperateTime = fdOperateTime;
	}

	public String getFdOperateName() {
		return fdOperateName;
	}

	public void setFdOperateName(String fdOperateName) {
		this.fdOperateName = fdOperateName;
	}

	/**
	 * Plain text of the status as it stood before the operation; nothing here checks its value.
	 */
	public String getFdStatusBefore() {
		return fdStatusBefore;
	}

	public void setFdStatusBefore(String fdStatusBefore) {
		this.fdStatusBefore = fdStatusBefore;
	}

	public SysOrgElement getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(SysOrgElement fdOperator) {
		this.fdOperator = fdOperator;
	}

	public String getFdOperateDescription() {
		return fdOperateDescription;
	}

	public void setFdOperateDescription(String fdOperateDescription) {
		this.fdOperateDescription = fdOperateDescription;
	}

	@Override
	public Class getFormClass() {
		return KmsCommonRecycleLogForm.class;
	}

	/**
	 * Static and filled once on first use, so every instance returns the same map.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * Adds fdOperator.fdId as fdOperatorId and fdOperator.fdName as fdOperatorName after copying
	 * the base mappings.
	 */
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put(
                    "fdOperator.fdId",
                    "fdOperatorId");
			toFormPropertyMap.put(
                    "fdOperator.fdName",
                    "fdOperatorName");
		}
		return toFormPropertyMap;
	}

}
