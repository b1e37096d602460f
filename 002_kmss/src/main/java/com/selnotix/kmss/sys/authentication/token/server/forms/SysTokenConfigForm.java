/*
 * Holds the token settings as strings for the web form layer and maps them onto SysTokenConfig
 * through the form-to-model property map. reset clears every field before the parent reset, so a
 * reused form instance starts empty. The three docAlter fields are shown on the page but are
 * excluded from conversion, so values posted for them never reach the model.
 */
package com.selnotix.kmss.sys.authentication.token.server.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenConfig;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Token机制定义表单
 */
public class SysTokenConfigForm extends ExtendForm {

	/**
	 * Shared by all instances and built on first use. It is volatile so other threads see the
	 * finished map. If two threads build it at once, the last assignment wins and both maps hold
	 * the same entries.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	private String fdAlgorithm;

	private String fdSalt;

	/**
	 * Text form of the model's Long count.
	 */
	private String fdMaxVisitCount;

	private String fdCron;

	private String docAlterTime;

	private String docAlterorId;

	private String docAlterorName;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdAlgorithm = null;
		fdSalt = null;
		fdMaxVisitCount = null;
		fdCron = null;
		docAlterTime = null;
		docAlterorId = null;
		docAlterorName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<SysTokenConfig> getModelClass() {
		return SysTokenConfig.class;
	}

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Starting from the parent's mappings keeps the common fields converting; only the
			// three exclusions are added.
			map.putAll(super.getToModelPropertyMap());
			// 修改时间和修改人由服务设置
			map.addNoConvertProperty("docAlterTime");
			map.addNoConvertProperty("docAlterorId");
			map.addNoConvertProperty("docAlterorName");
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}

	public String getFdAlgorithm() {
		return fdAlgorithm;
	}

	public void setFdAlgorithm(String fdAlgorithm) {
		this.fdAlgorithm = fdAlgorithm;
	}

	public String getFdSalt() {
		return fdSalt;
	}

	public void setFdSalt(String fdSalt) {
		this.fdSalt = fdSalt;
	}

	public String getFdMaxVisitCount() {
		return fdMaxVisitCount;
	}

	public void setFdMaxVisitCount(String fdMaxVisitCount) {
		this.fdMaxVisitCount = fdMaxVisitCount;
	}

	public String getFdCron() {
		return fdCron;
	}

	public void setFdCron(String fdCron) {
		this.fdCron = fdCron;
	}

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

}
