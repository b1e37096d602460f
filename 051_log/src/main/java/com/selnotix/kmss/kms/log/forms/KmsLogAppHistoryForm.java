/*
 * Carries one app access history entry as string fields. It has the same operation fields as the
 * app log form, but no data source, recorder, sign, count or query inputs. reset clears every
 * field it declares before calling the superclass reset, and the model class is KmsLogAppHistory.
 * Its converter map is a lazily built static copy of the superclass map, with no entries added.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogAppHistory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmsLogAppHistoryForm extends ExtendForm {
	/**
	 * 标题
	 */
	protected String fdSubject = null;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	/**
	 * 创建时间
	 */
	protected String fdCreateTime = null;

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	/**
	 * 操作目标Id
	 */
	protected String fdTargetId = null;

	public String getFdTargetId() {
		return fdTargetId;
	}

	public void setFdTargetId(String fdTargetId) {
		this.fdTargetId = fdTargetId;
	}

	/**
	 * 文档Model
	 */
	protected String modelName = null;

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * IP地址
	 */
	protected String fdIp = null;

	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	/**
	 * app端传递的详细参数
	 */
	protected String fdParam = null;

	public String getFdParam() {
		return fdParam;
	}

	public void setFdParam(String fdParam) {
		this.fdParam = fdParam;
	}

	/**
	 * 操作方式
	 */
	protected String fdOprateMethod = null;

	public String getFdOprateMethod() {
		return fdOprateMethod;
	}

	public void setFdOprateMethod(String fdOprateMethod) {
		this.fdOprateMethod = fdOprateMethod;
	}

	/**
	 * 操作者
	 */
	protected String fdOperator = null;

	public String getFdOperator() {
		return fdOperator;
	}

	/**
	 * The parameter is named fdOperatorId, but its value is stored unchanged as fdOperator.
	 */
	public void setFdOperator(String fdOperatorId) {
		this.fdOperator = fdOperatorId;
	}

	/**
	 * 操作者名字
	 */
	protected String fdOperatorName = null;

	public String getFdOperatorName() {
		return fdOperatorName;
	}

	public void setFdOperatorName(String fdOperatorName) {
		this.fdOperatorName = fdOperatorName;
	}

	/**
	 * 操作者部门Id
	 */
	protected String fdOperatorDepartId = null;

	public String getFdOperatorDepartId() {
		return fdOperatorDepartId;
	}

	public void setFdOperatorDepartId(String fdOperatorDepartId) {
		this.fdOperatorDepartId = fdOperatorDepartId;
	}

	/**
	 * Clears all ten fields this class declares, then delegates to ExtendForm.reset. Keep this
	 * list in step when a field is added.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdSubject = null;
		fdCreateTime = null;
		fdTargetId = null;
		modelName = null;
		fdIp = null;
		fdParam = null;
		fdOprateMethod = null;
		fdOperator = null;
		fdOperatorName = null;
		fdOperatorDepartId = null;
		super.reset(mapping, request);
	}

	/**
	 * This static field is separate from the one in KmsLogAppForm, because each private static
	 * belongs to its own class, even though both are filled from the same superclass call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	public Class getModelClass() {
		return KmsLogAppHistory.class;
	}

	/**
	 * The first call creates the map and copies the superclass entries into it; every later call
	 * returns the cached instance unchanged.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
