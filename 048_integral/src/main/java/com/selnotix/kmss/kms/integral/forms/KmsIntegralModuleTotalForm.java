/*
 * Carries one user's total score and riches within one module as strings, along with the names to
 * show, and maps them onto KmsIntegralModuleTotal. reset nulls every field of this form before the
 * superclass reset, so nothing is carried over between requests. getToModelPropertyMap builds one
 * static map on its first call, copying the inherited entries. To these it adds convertors that
 * turn userId into the model's user, as a SysOrgElement, and moduleId into its module, as a
 * KmsIntegralModule. userName and moduleName get no convertor here.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModule;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModuleTotal;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 个人模块汇总积分表单
 */
public class KmsIntegralModuleTotalForm extends ExtendForm {

	// 最后操作时间
	protected String docAlterTime = null;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	// 总积分
	protected String totalScore = null;

	/**
	 * Total kept as text; this form does no numeric parsing or range check.
	 */
	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	// 总财富
	protected String totalRiches = null;

	public String getTotalRiches() {
		return totalRiches;
	}

	public void setTotalRiches(String totalRiches) {
		this.totalRiches = totalRiches;
	}

	// 用户
	protected String userId = null;

	/**
	 * Id string that the convertor turns into the model's user; the display name lives separately
	 * in userName.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	// 用户名称
	protected String userName = null;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	// 所属模块
	protected String moduleId = null;

	/**
	 * Id string that the convertor turns into the model's module; moduleName is kept only for
	 * display.
	 */
	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	// 模块名称
	protected String moduleName = null;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Each field is cleared before super.reset runs.
		docAlterTime = null;
		totalScore = null;
		totalRiches = null;
		userId = null;
		userName = null;
		moduleId = null;
		moduleName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralModuleTotal.class;
	}

	/**
	 * Static, so every instance shares the map built on the first call.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Later calls find the map already built and return it unchanged.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The form key userId maps to the model property user, looked up as a SysOrgElement.
			toModelPropertyMap.put("userId", new FormConvertor_IDToModel("user", SysOrgElement.class));
			// The form key moduleId maps to the model property module, looked up as a
			// KmsIntegralModule.
			toModelPropertyMap.put("moduleId", new FormConvertor_IDToModel("module", KmsIntegralModule.class));
		}
		return toModelPropertyMap;
	}
}
