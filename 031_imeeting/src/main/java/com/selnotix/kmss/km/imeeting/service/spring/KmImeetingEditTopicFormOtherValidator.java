/*
 * Grants access only when the current user is among the current handlers of the workflow on the
 * record that a meeting topic links to. validate loads the topic named by the fdId request
 * parameter and resolves the linked record through the data dictionary's service bean. It converts
 * that record to a form and checks the form's workflow part for an addTopic entry.
 * getCurrentHandlers then reads the active expecter logs of the process whose id equals the record
 * id, and the org service expands those handlers to person ids for comparison. Any exception along
 * the way is printed and the result stays false.
 */
package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.model.KmImeetingTopic;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingTopicService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 校验当前用户是否为可编辑议题的流程当前处理人
 *
 */
public class KmImeetingEditTopicFormOtherValidator implements IAuthenticationValidator {
	/**
	 * Both services are injected through the setters below and must be set before validate runs.
	 */
	private IKmImeetingTopicService kmImeetingTopicService;
	private ISysOrgCoreService sysOrgCoreService;

	public void setKmImeetingTopicService(IKmImeetingTopicService kmImeetingTopicService) {
		this.kmImeetingTopicService = kmImeetingTopicService;
	}

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		// Starts as denied; only the complete chain of checks below sets it true, so any missing
		// link means refusal.
		boolean check = false;
		String topicId = validatorContext.getParameter("fdId");
		if (StringUtil.isNotNull(topicId)) {
			try {
				KmImeetingTopic kmImeetingTopic = (KmImeetingTopic) kmImeetingTopicService.findByPrimaryKey(topicId);
				String fdModelId = kmImeetingTopic.getFdModelId();
				String fdModelName = kmImeetingTopic.getFdModelName();
				// A topic with no linked record id or model name is never granted edit access by
				// this rule.
				if (StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdModelName)) {
					SysDictModel dictModel = SysDataDict.getInstance().getModel(fdModelName);
					// The service bean name comes from the dictionary entry for the topic's model
					// name, so that model must be registered in the dictionary.
					IBaseService baseServise = (IBaseService) SpringBeanUtil.getBean(dictModel.getServiceBean());
					IBaseModel relatedModel = baseServise.findByPrimaryKey(fdModelId, fdModelName, true);

					IExtendForm rtnForm = kmImeetingTopicService.convertModelToForm(null, relatedModel, new RequestContext(validatorContext.getRequest()));

					// A form without a readable sysWfBusinessForm property has no workflow to
					// check, and the flag stays false.
					if (PropertyUtils.isReadable(rtnForm, "sysWfBusinessForm")) {
						SysWfBusinessForm sysWfBusinessForm = (SysWfBusinessForm) PropertyUtils.getProperty(rtnForm, "sysWfBusinessForm");
						// Handlers are checked only when the node additional info exists and
						// contains the addTopic key.
						if (sysWfBusinessForm.getFdNodeAdditionalInfo() != null
								&& sysWfBusinessForm.getFdNodeAdditionalInfo().containsKey("addTopic")) {
							// The linked record id is used directly as the process id, because
							// getCurrentHandlers looks the process up by that same id.
							List<SysOrgElement> handlerList = getCurrentHandlers(fdModelId);
							if (handlerList != null && !handlerList.isEmpty()) {
								// Handlers are org elements; expanding them to person ids lets the
								// current user's id be compared directly.
								List<String> handerIdList = sysOrgCoreService.expandToPersonIds(handlerList);
								String currentUserId = UserUtil.getKMSSUser().getUserId();
								if (handerIdList.contains(currentUserId)) {
									check = true;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Failures are only printed here; the method then returns the still-false flag.
				e.printStackTrace();
			}
		}
		return check;
	}

	/**
	 * Collects the distinct handlers of the active expecter logs for the process whose id equals
	 * the given record id. It returns an empty list when no process with that id is found.
	 */
	private List<SysOrgElement> getCurrentHandlers(String fdModelId) throws Exception {
		List<SysOrgElement> handlers = new ArrayList<>();
		ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil.getBean("lbpmProcessService");
		IBaseModel model = lbpmProcessService.findByPrimaryKey(fdModelId, null, true);
		if (model != null && model instanceof LbpmProcess) {
			LbpmProcess process = (LbpmProcess) model;

			ILbpmExpecterLogService lbpmExpecterLogService = (ILbpmExpecterLogService) SpringBeanUtil.getBean("lbpmExpecterLogService");
			for (Iterator<LbpmExpecterLog> expecterLogIter = lbpmExpecterLogService.findActiveByProcessId(process.getFdId(), true).iterator(); expecterLogIter.hasNext();) {
				LbpmExpecterLog lbpmExpecterLog = expecterLogIter.next();
				// contains relies on the handler's equals, so an element that appears on several
				// active logs is added only once.
				if (!handlers.contains(lbpmExpecterLog.getFdHandler())) {
					handlers.add(lbpmExpecterLog.getFdHandler());
				}
			}
			return handlers;
		}
		return handlers;
	}

}
