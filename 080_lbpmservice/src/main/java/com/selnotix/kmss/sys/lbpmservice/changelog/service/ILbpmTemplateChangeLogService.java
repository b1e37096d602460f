/*
 * Declares the service for process template change logs: saving a log for a template, translating
 * a stored log, deleting related core models, and paging logs either for a request's document or
 * for the template behind a process definition. Only the two finders return a value, so the other
 * methods act through their arguments or storage.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.sunbor.web.tag.Page;

import java.util.Map;

public interface ILbpmTemplateChangeLogService extends IBaseService {
	
	public void detailWithLog(Map mapping, LbpmProcessDefinition pd);
	
	public void saveChangeLog(LbpmTemplate template) throws Exception;
	
	public void translateLog(LbpmTemplateChangeLog changeLog);
	
	public void deleteCoreModels(LbpmTemplate candidate) throws Exception;

	/**
	 * 获取指定文档的日志
	 * @param requestContext
	 * @return
	 * @throws Exception
	 */
	public Page findChangeLog(RequestContext requestContext) throws Exception;

	/**
	 * 获取流程定义对应的流程模板日志
	 * @param lbpmProcessDefinition
	 * @return
	 * @throws Exception
	 */
	public Page findChangeLogByDefinition(LbpmProcessDefinition lbpmProcessDefinition) throws Exception;

}
