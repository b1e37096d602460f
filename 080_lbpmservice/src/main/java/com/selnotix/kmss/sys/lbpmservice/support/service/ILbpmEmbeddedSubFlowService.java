/*
 * Manages links for embedded sub-flows. It handles relation definitions from a template form,
 * relation instances per process, lookup of the current id for a referenced process id, and
 * request-driven parameter updates.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;

import javax.servlet.http.HttpServletRequest;

public interface ILbpmEmbeddedSubFlowService extends IBaseService {
	public void addEmbeddedRelDef(LbpmTemplateForm templateForm, String oldForm_fdKey);
	public void addEmbeddedRelIns(String processId, Object todoinfo);
	public String getEmbeddedCurrentIdByRefId(String fdRefProcessId) throws Exception;
	/**
	 * 新单据更新子流程关联参数
	 * @param request
	 * @throws Exception
	 */
	public void updateParam(HttpServletRequest request) throws Exception;
}
