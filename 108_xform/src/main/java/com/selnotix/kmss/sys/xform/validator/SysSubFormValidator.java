/*
 * Decides whether the current user may print a document whose form template is a subform. It loads
 * the model named by the "model" validator parameter with the "fdId" request parameter, reads its
 * template through the configured property and its "extendFilePath", and looks up the form history
 * in one of two DAOs by that file name; form mode 4 marks a subform. Only for method "print", a
 * template that is also a print template, and a first print template whose flag is true, does it
 * consult the workflow. Without "s_xform" the user must be a current reviewer or appear in the
 * current expecter log. With "s_xform" that id must be among the subform ids of manual nodes the
 * user is handling. Every other path returns false.
 */
package com.selnotix.kmss.sys.xform.validator;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.LbpmExpecterLogServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.WorkitemInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateModel;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormCommonTempHistoryDao;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormTemplateHistoryDao;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.sys.xform.service.SysFormFileMannager;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class SysSubFormValidator implements IAuthenticationValidator {
	
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fdModelName=validatorContext.getValidatorPara("model");
		String fdModelId=validatorContext.getParameter("fdId");
		String s_xform =validatorContext.getParameter("s_xform");
		String method= validatorContext.getParameter("method");
		String property = validatorContext.getValidatorPara("property");
		IBaseService baseService = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		IBaseModel model = baseService.findByPrimaryKey(fdModelId, fdModelName, false);
		// Both the template property and "extendFilePath" must be readable, otherwise access is
		// refused.
		if(StringUtil.isNotNull(property) 
				&& PropertyUtils.isReadable(model, property)
				&& PropertyUtils.isReadable(model,"extendFilePath")){
			BaseModel template=(BaseModel) PropertyUtils.getProperty(model, property);
			String fileName=(String)PropertyUtils.getProperty(model,"extendFilePath");
			boolean isSubform = false;
			BaseFormTemplateHistory history = null;
			if(StringUtil.isNotNull(fileName)&& template!=null&&template instanceof ISysFormTemplateModel ){
				SysFormFileMannager fileMannager = SysFormFileMannager
							.getInstance();
				// The file name picks the DAO; a name matching neither leaves history null and
				// isSubform false.
				if(fileMannager.isDefineTemp(fileName)){
					history = templateHistoryDao.findByFileName(fileName);
				}
				else if(fileMannager.isCommonTemp(fileName)){
					history = commonTempHistoryDao.findByFileName(fileName);
				}
				if (history != null) {
						// 表单模式 4 为子表单
						if (history
								.getFdMode() != null
								&& history
										.getFdMode()
										.intValue() == 4)
							isSubform = true;
						else
							isSubform = false;
				}
			}
			if(isSubform && "print".equals(method) 
					&& template instanceof ISysPrintTemplateModel){
				ISysPrintTemplateModel mainModel = (ISysPrintTemplateModel) template;
				List<?> printList = sysPrintTemplateService
						.getCoreModels(mainModel, null);
				// Only the first print template returned is checked.
				if (!ArrayUtil.isEmpty(printList)) {
					SysPrintTemplate printTemplate = (SysPrintTemplate) printList
							.get(0);
					boolean isPrint = printTemplate.getFdPrintTemplate();
					if(isPrint){
							return isCanPrintDoc(s_xform, fdModelId,
									validatorContext);
					}
				}
			}
		}
		return false;
		
	}
	
	private boolean isCanPrintDoc(String s_xform , String fdModelId,ValidatorRequestContext validatorContext) throws Exception{
		boolean bool = false;
		// A document with no process instance is refused.
		ProcessInstanceInfo pInfo = lbpmProcessExecuteService.load(fdModelId);
		if (pInfo != null) {
			if(StringUtil.isNull(s_xform)){
					bool =pInfo.isReviewHandler();
					if(!bool){//判断是否为经办人
						LbpmExpecterLogServiceImp  logService = (LbpmExpecterLogServiceImp)SpringBeanUtil.getBean("lbpmExpecterLogService");
						List<LbpmHistoryExpecterLog> currHistoryLog = 
								logService.findCurrOrgHistoryByProcessId(fdModelId);
						// Any current-organization entry in the expecter log is enough to allow
						// printing.
						bool = !ArrayUtil.isEmpty(currHistoryLog);
					}
			}
			else{
				bool = isHander(pInfo, s_xform, fdModelId);
			}
		}
		return bool;
	}

	private boolean isHander(ProcessInstanceInfo pInfo,String s_xform ,String fdModelId)throws Exception {
		Collection<String> ids = new HashSet<String>();
		// Subform ids come from current nodes only when the user is a reviewer, and only from
		// manual nodes that have handler workitems.
		if (pInfo.isReviewHandler()) {
			List<NodeInstanceInfo> currentNodeInfos = pInfo
					.getCurrentNodeInfos();
			for (NodeInstanceInfo info : currentNodeInfos) {
				NodeDefinitionInfo nodeDefinitionInfo = info
						.getNodeDefinitionInfo();
				NodeDefinition definition = nodeDefinitionInfo.getDefinition();
				if (definition instanceof AbstractManualNode) {
					AbstractManualNode node = (AbstractManualNode) definition;
					List<WorkitemInstanceInfo> handlerWrokitemInfos = info
							.getHandlerWrokitemInfos();
					if (!ArrayUtil.isEmpty(handlerWrokitemInfos))
						addIds(ids, node.getSubFormId());
				}
			}
		}
		// 判断是否为当前经办人
		LbpmExpecterLogServiceImp  logService = (LbpmExpecterLogServiceImp)SpringBeanUtil.getBean("lbpmExpecterLogService");
		List<LbpmHistoryExpecterLog> currHistoryLog = 
				logService.findCurrOrgHistoryByProcessId(fdModelId);
		// Each expecter log entry is matched to its activity by fact id, and manual activities add
		// their subform id as well.
		for (LbpmHistoryExpecterLog expecterLog : currHistoryLog) {
			NodeDefinition definition = pInfo.getProcessDefinitionInfo().getDefinition().findActivity(expecterLog.getFdFactId());
			if (definition instanceof AbstractManualNode) {
				AbstractManualNode node = (AbstractManualNode) definition;
				addIds(ids, node.getSubFormId());
			}
		}
		return ids.contains(s_xform);
	}
	
	/**
	 * Ignores empty ids, the literal "default" and ids with no stored form template. When an id is
	 * seen a second time, "default" is added once: nodes A and B both bound to "x" give {"x",
	 * "default"}, so a request for s_xform "default" also passes.
	 */
	private void addIds(Collection<String> ids,String id)throws Exception{
		if(StringUtil.isNotNull(id) && !id.equals("default")
				&& sysFormTemplateService.getBaseDao().isExist(sysFormTemplateService.getBaseDao().getModelName(),id)){
			if(!ids.contains(id)){
				ids.add(id);
			}
			else if(!ids.contains("default")){
				ids.add("default");
			}
		}
	}
	/**
	 * Injected through the setters below and null until set; validate and the helpers call these
	 * services without null checks.
	 */
	private ISysPrintTemplateService sysPrintTemplateService = null;
	public void setSysPrintTemplateService(
			ISysPrintTemplateService sysPrintTemplateService) {
		this.sysPrintTemplateService = sysPrintTemplateService;
	}
	private ISysFormTemplateService sysFormTemplateService = null;
	private ISysFormTemplateHistoryDao templateHistoryDao;
	private ISysFormCommonTempHistoryDao commonTempHistoryDao;
	private ProcessExecuteService lbpmProcessExecuteService;
	public void setSysFormTemplateService(
			ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}
	
	public void setTemplateHistoryDao(
			ISysFormTemplateHistoryDao templateHistoryDao) {
		this.templateHistoryDao = templateHistoryDao;
	}
	public void setCommonTempHistoryDao(
			ISysFormCommonTempHistoryDao commonTempHistoryDao) {
		this.commonTempHistoryDao = commonTempHistoryDao;
	}
	public void setLbpmProcessExecuteService(ProcessExecuteService lbpmProcessExecuteService) {
		this.lbpmProcessExecuteService = lbpmProcessExecuteService;
	}
	
}
