/*
 * Copies the handler definitions of a process's template into runtime handler rows bound to that
 * process. Each query row carries an attribute name, a fact id and an org element id. Privileger
 * rows are expanded from a role into individual persons, each saved separately; other rows are
 * saved one for one.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

public class CopyOrgElementsToInstanceWorker {

	private final AccessManager accessManager;
	private final LbpmProcess fdProcess;
	
	public CopyOrgElementsToInstanceWorker(AccessManager accessManager, LbpmProcess fdProcess) {
		this.accessManager = accessManager;
		this.fdProcess = fdProcess;
	}
	
	public void run() {
		// Each element is an Object[] of {attribute, factId, orgId}, queried by the process's
		// template id.
		List<Object> handlers = accessManager.findValue("LbpmNodeDefinitionHandler.selectAllByDefinitionId", fdProcess.getFdTemplateId());
		// One counter spans all rows and expanded persons. A privileger role yielding two persons,
		// followed by one plain row, gives indexes 0, 1 and 2.
		int index = 0;
		String attribute;
		SysOrgElement org;
		LbpmRtNodeHandlersDefine handlerDef;
		String factId;
		for(Object row : handlers) {
			Object[] handler = (Object[]) row;
			attribute = (String) handler[0];
			factId = (String) handler[1];
			org = accessManager.get(SysOrgElement.class, (String) handler[2]);
			if("privilegerIds".equals(attribute)) {
				// Role expansion uses the process's identity value; an empty result saves nothing
				// for this row and uses no index.
				List<SysOrgElement> admins = getLbpmOrgParseService().parseSysOrgRole(org, fdProcess.getFdIdentity());
				//将角色展开为人员后逐个保存
				for (SysOrgElement admin : admins) {
					handlerDef = newLbpmRtNodeHandlersDefine(attribute, factId, admin, index ++);
					accessManager.save(handlerDef);
				}
				continue;
			}
			handlerDef = newLbpmRtNodeHandlersDefine(attribute, factId, org, index ++);
			accessManager.save(handlerDef);
		}
	}
	
	private LbpmRtNodeHandlersDefine newLbpmRtNodeHandlersDefine(String attribute, String factId, SysOrgElement org, int index) {
		LbpmRtNodeHandlersDefine handlerDef = new LbpmRtNodeHandlersDefine();
		handlerDef.setFdAttribute(attribute);
		handlerDef.setFdFactId(factId);
		handlerDef.setFdProcess(fdProcess);
		handlerDef.setFdHandler(org);
		handlerDef.setFdIndex(index);
		return handlerDef;
	}
	
	private ILbpmOrgParseService getLbpmOrgParseService() {
		return (ILbpmOrgParseService) SpringBeanUtil.getBean("lbpmOrgParseService");
	}
}
