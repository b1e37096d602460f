/*
 * Holds the request fields of one app access log entry as strings, plus an integer count and the
 * query inputs startTime, endTime, orgElementId and orgElementName. Setters fill the fields, and
 * reset clears most of them back to null or zero before the superclass reset runs. getModelClass
 * and getToModelPropertyMap supply the model class, KmsLogApp, and the property converter map.
 * That map is built once and kept in a static field that every instance shares.
 */
package com.selnotix.kmss.kms.log.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmsLogAppForm extends ExtendForm {
	private static final long serialVersionUID = 5945396843610042572L;
	/**
	 * Unlike the other fields, reset does not clear startTime, endTime, orgElementId or
	 * orgElementName, so a reused instance keeps their last values.
	 */
	String startTime = null;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	String endTime = null;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 获取app访问组织架构信息id
	 * 
	 * @return orgElementId
	 */
	public String getOrgElementId() {
		return orgElementId;
	}

	/**
	 * 设置访问组织架构信息id
	 */
	public void setOrgElementId(String orgElementId) {
		this.orgElementId = orgElementId;
	}

	String orgElementId = null;

	/**
	 * 获取app访问组织架构信息name
	 * 
	 * @return orgElementName
	 */
	public String getOrgElementName() {
		return orgElementName;
	}

	/**
	 * 设置app访问组织架构信息名称
	 */
	public void setOrgElementName(String orgElementName) {
		this.orgElementName = orgElementName;
	}

	String orgElementName = null;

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
	 * 操作类型
	 */
	protected String fdOprateMethod = null;

	public String getFdOprateMethod() {
		return fdOprateMethod;
	}

	public void setFdOprateMethod(String fdOprateMethod) {
		this.fdOprateMethod = fdOprateMethod;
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
	 * 数据来源
	 */
	protected String fdDataSource = null;

	public String getFdDataSource() {
		return fdDataSource;
	}

	public void setFdDataSource(String fdDataSource) {
		this.fdDataSource = fdDataSource;
	}

	/**
	 * 记录者
	 */
	protected String fdExtendCreator = null;

	public String getFdExtendCreator() {
		return fdExtendCreator;
	}

	public void setFdExtendCreator(String fdExtendCreator) {
		this.fdExtendCreator = fdExtendCreator;
	}

	protected String sign = null;

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * count is a primitive int, so reset sets it to 0 rather than null, and an unset count reads
	 * as 0.
	 */
	protected int count = 0;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Sets the log fields to null and count to 0, then delegates to ExtendForm.reset for the
	 * inherited state. A field added to this class must also be cleared here, or it keeps its
	 * value through a reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdSubject = null;
		fdOprateMethod = null;
		fdCreateTime = null;
		fdTargetId = null;
		modelName = null;
		fdIp = null;
		fdParam = null;
		fdOperator = null;
		fdOperatorName = null;
		fdOperatorDepartId = null;
		fdDataSource = null;
		fdExtendCreator = null;
		sign = null;
		count = 0;
		super.reset(mapping, request);
	}

	/**
	 * Null until the first call to getToModelPropertyMap. It is shared by all instances and by
	 * subclasses that do not override that method, such as the monthly form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Returns KmsLogApp.class. Subclasses override this to point the same fields at another model.
	 */
	public Class getModelClass() {
		return KmsLogApp.class;
	}

	/**
	 * Builds the map lazily. On the first call, while the static field is still null, it creates
	 * an empty map and copies in the entries from the ExtendForm map; later calls return that same
	 * object. No entries of its own are added, so the mapping is exactly what the superclass
	 * provides.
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
