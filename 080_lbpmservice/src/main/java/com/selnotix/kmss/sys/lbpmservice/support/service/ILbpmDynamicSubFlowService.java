/*
 * Manages links for dynamic sub-flows. It records relation definitions from a template form
 * together with its previous key, and relation instances for a process. It also applies
 * request-driven updates to link parameters and to part groups, which are read from an action form
 * and the servlet request.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.web.action.ActionForm;

import javax.servlet.http.HttpServletRequest;

public interface ILbpmDynamicSubFlowService extends IBaseService {
	public void addDynamicRelDef(LbpmTemplateForm templateForm, String oldForm_fdKey);
	public void addDynamicRelIns(String processId, Object todoinfo);
	/**
	 * 更新更新子流程关联参数
	 * @param request
	 * @throws Exception
	 */
	public void updateParam(HttpServletRequest request) throws Exception;
	public void savePartGroup(ActionForm form,HttpServletRequest request) throws Exception;
	public void updatePartGroup(ActionForm form,HttpServletRequest request) throws Exception;
}
