/*
 * Carries one recycle-bin log entry as strings for KmsCommonRecycleLog: the record acted on, the
 * action and its time, the status before deletion, the operator, the document subject and a
 * description. Only the operator id gets a converter here, which maps it to a SysOrgElement on
 * fdOperator. reset clears all nine fields before the parent reset.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsCommonRecycleLog;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 回收站操作日志
 */
public class KmsCommonRecycleLogForm extends ExtendForm {

	/**
	 * 删除消息Id
	 */
	protected String fdModelId = null;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	/**
	 * 删除消息主题
	 */
	protected String fdModelName = null;

	/**
	 * 操作的文档名称
	 */
	protected String operateDocSubject;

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

	/**
	 * 删除或者还原时间
	 */
	protected String fdOperateTime = null;

	public String getFdOperateTime() {
		return fdOperateTime;
	}

	public void setFdOperateTime(String fdOperateTime) {
		this.fdOperateTime = fdOperateTime;
	}

	/**
	 * 删除或者还原消息
	 */
	protected String fdOperateName = null;

	public String getFdOperateName() {
		return fdOperateName;
	}

	public void setFdOperateName(String fdOperateName) {
		this.fdOperateName = fdOperateName;
	}

	/**
	 * 删除之前状态
	 */
	protected String fdStatusBefore = null;

	public String getFdStatusBefore() {
		return fdStatusBefore;
	}

	public void setFdStatusBefore(String fdStatusBefore) {
		this.fdStatusBefore = fdStatusBefore;
	}

	/**
	 * 操作人
	 */
	protected String fdOperatorId = null;

	public String getFdOperatorId() {
		return fdOperatorId;
	}

	public void setFdOperatorId(String fdOperatorId) {
		this.fdOperatorId = fdOperatorId;
	}

	/**
	 * 操作人
	 */
	protected String fdOperatorName = null;

	/**
	 * 操作描述
	 */
	protected String fdOperateDescription;

	public String getFdOperatorName() {
		return fdOperatorName;
	}

	public void setFdOperatorName(String fdOperatorName) {
		this.fdOperatorName = fdOperatorName;
	}

	public String getFdOperateDescription() {
		return fdOperateDescription;
	}

	public void setFdOperateDescription(String fdOperateDescription) {
		this.fdOperateDescription = fdOperateDescription;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdModelId = null;
		fdModelName = null;
		fdOperateTime = null;
		fdOperateName = null;
		fdStatusBefore = null;
		fdOperatorId = null;
		fdOperatorName = null;
		operateDocSubject = null;
		fdOperateDescription = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsCommonRecycleLog.class;
	}

	/**
	 * Static, so the map is built once on the first call and reused by every instance.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Only the id is converted; the operator name and the other fields get no entry of
			// their own here.
			toModelPropertyMap.put("fdOperatorId",
					new FormConvertor_IDToModel("fdOperator",
							SysOrgElement.class));
		}
		return toModelPropertyMap;
	}
}
