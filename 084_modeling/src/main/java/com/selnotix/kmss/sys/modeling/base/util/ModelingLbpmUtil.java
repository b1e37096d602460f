/*
 * Static helpers that read workflow state for a modeling main document. They fetch the process
 * record with the document's id, and then read its current nodes, handler names, handler person,
 * and every handler's login name. Each call looks up its service bean again, so nothing is cached
 * between calls.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class ModelingLbpmUtil {
	public static LbpmProcess getProcess(ModelingAppModelMain modelMain) throws Exception {
		LbpmProcess process = null;
		ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil.getBean("lbpmProcessService");
		// The process is loaded with the document's own fdId, so a document and its process share
		// one id.
		process = (LbpmProcess) lbpmProcessService.findByPrimaryKey(modelMain.getFdId(), null, true);
		return process;
	}

	public static String getCurNodesName(LbpmProcess process) throws Exception {
		String nodeName = null;
		ILbpmProcessCurrentInfoService processCurrentInfoService = (ILbpmProcessCurrentInfoService) SpringBeanUtil.getBean("lbpmProcessCurrentInfoService");
		nodeName = processCurrentInfoService.getCurNodesName(process);
		return nodeName;
	}

	public static String getCurHanderNames(LbpmProcess process) throws Exception {
		String curHanderName = null;
		ILbpmProcessCurrentInfoService processCurrentInfoService = (ILbpmProcessCurrentInfoService) SpringBeanUtil.getBean("lbpmProcessCurrentInfoService");
		curHanderName = processCurrentInfoService.getCurHanderNames(process);
		return curHanderName;
	}

	/**
	 * Returns null when the process reports no current handler id. Otherwise the id is loaded as a
	 * SysOrgPerson, so a single id is expected here.
	 */
	public static SysOrgPerson getCurHander(LbpmProcess process) throws Exception {
		String curHanderId = null;
		ILbpmProcessCurrentInfoService processCurrentInfoService = (ILbpmProcessCurrentInfoService) SpringBeanUtil.getBean("lbpmProcessCurrentInfoService");
		curHanderId = processCurrentInfoService.getCurrentHandlersId(process);
		SysOrgPerson sysOrgPerson = null;
		if (StringUtil.isNotNull(curHanderId)) {
			ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
			sysOrgPerson = (SysOrgPerson) sysOrgPersonService.findByPrimaryKey(curHanderId, SysOrgPerson.class, true);
		}
		return sysOrgPerson;
	}

	public static List<String> getAllHandlersLoginNames(LbpmProcess process) throws Exception {
		List<String> allHandlersLoginNames = null;
		ILbpmProcessCurrentInfoService processCurrentInfoService = (ILbpmProcessCurrentInfoService) SpringBeanUtil.getBean("lbpmProcessCurrentInfoService");
		allHandlersLoginNames = processCurrentInfoService.getAllHandlersLoginNames(process);
		return allHandlersLoginNames;
	}

}
