/*
 * Grants access only when the current user is an administrator of the process definition behind
 * the process named by the request's fdId parameter. It resolves the process, then loads its
 * instance to reach the definition's admin list. It expands that list to person elements and
 * compares their ids with the user's id. The three services are fetched from the Spring context on
 * first use and cached.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.springframework.util.CollectionUtils;

public class KmImissivePrivilegerValidator implements IAuthenticationValidator {

	private  ILbpmProcessService lbpmProcessService;

	public ILbpmProcessService getLbpmProcessService() {
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
					.getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

	private ProcessExecuteService processExecuteService;

	public ProcessExecuteService getProcessExecuteService() {
		if (processExecuteService == null) {
			processExecuteService = (ProcessExecuteService) SpringBeanUtil
					.getBean("lbpmProcessExecuteService");
		}
		return processExecuteService;
	}

	private ISysOrgCoreService sysOrgCoreService;

	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String fdModelId = validatorContext.getParameter("fdId");
		IBaseModel model = getLbpmProcessService().findByPrimaryKey(fdModelId,
				null, true);
		// An id that does not resolve to an LbpmProcess is refused without further checks.
		if (model == null || !(model instanceof LbpmProcess)) {
			return false;
		}
		LbpmProcess process = (LbpmProcess) model;
		String userId = UserUtil.getUser().getFdId();
		ProcessInstanceInfo load = getProcessExecuteService().load(process.getFdId());
		List<SysOrgElement> admins = load.getProcessDefinitionInfo().getDefinition().getAdmins();
		// An empty admin list, or one that expands to no people, falls through to refusal.
		if (!CollectionUtils.isEmpty(admins)) {
			List<SysOrgElement> targets = getSysOrgCoreService().expandToPerson(admins);
			if (!CollectionUtils.isEmpty(targets)) {
				for (SysOrgElement element : targets) {
					// Matching is by id alone, and the first match grants access.
					if (userId.equals(element.getFdId())) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
