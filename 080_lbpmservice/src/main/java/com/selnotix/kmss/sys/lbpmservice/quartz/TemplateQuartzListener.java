/*
 * Keeps scheduled jobs in step with template changes by reacting to two application events. After
 * a template update, jobs are scheduled from the template's latest process definition. For a
 * common template, that is done for each non-deleted, non-common template of the same model and
 * key that points to it. Before a template is deleted, its jobs are removed, but only when it is
 * not common. Both services are injected through setters.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.PerstenceRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.ILbpmTemplateQuartzService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpmservice.exception.FindTemplateFailedException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_AfterTemplateUpdate;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_BeforeTemplateDelete;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.util.CollectionUtils;

/**
 * 模板、机制文档事件监听器，同时监听模板和机制文档
 * 
 */
public class TemplateQuartzListener implements ApplicationListener {

	private ILbpmTemplateService templateService;

	private ILbpmTemplateQuartzService templateQuartzService;

	@Override
	public void onApplicationEvent(ApplicationEvent applicationEvent) {
		// A null event is ignored; any event other than the two handled types falls through
		// without effect.
		if (applicationEvent == null) {
			return;
		}
		if (applicationEvent instanceof Event_AfterTemplateUpdate) {// 模板发布后
			this.scheduleJobs((Event_AfterTemplateUpdate) applicationEvent);
		} else if (applicationEvent instanceof Event_BeforeTemplateDelete) {// 模板删除前
			this.deleteJobs((Event_BeforeTemplateDelete) applicationEvent);
		}
	}

	// 建立调度
	private void scheduleJobs(Event_AfterTemplateUpdate event) {
		LbpmTemplate currentTemplate = event.getTemplate();
		ProcessDefinitionInfo processDefinitionInfo = findDefinition(currentTemplate);
		// A template with no published definition has nothing to schedule.
		if (processDefinitionInfo == null) {// 当前模板没有发布过流程
			return;
		}

		ProcessDefinition definition = processDefinitionInfo.getDefinition();

		// A common template schedules jobs for each template linked to it, all from the common
		// template's definition, and not for itself.
		if (currentTemplate.getFdIsCommon()) {
			List<LbpmTemplate> templates = findTemplatesByCommon(currentTemplate);
			for (LbpmTemplate template : templates) {
				templateQuartzService.scheduleJobs(definition, template);
			}
		} else {
			templateQuartzService.scheduleJobs(definition, currentTemplate);
		}
	}

	private ProcessDefinitionInfo findDefinition(LbpmTemplate template) {
		try {
			// Any failure is rethrown unchecked as FindTemplateFailedException, so the event
			// handler does not have to declare it.
			return templateService.getLastDefinitionByTemplate(template);
		} catch (Exception ex) {
			throw new FindTemplateFailedException(ex);
		}
	}

	// 根据机制文档查找他的模板列表
	private List<LbpmTemplate> findTemplatesByCommon(LbpmTemplate commonTemplate) {
		// Selects templates that are not common, not deleted, share the common template's model
		// name and key, and reference it by id.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("lbpmTemplate.fdModelName = :fdModelName"
				+ " and lbpmTemplate.fdKey = :fdKey"
				+ " and lbpmTemplate.fdIsCommon = :fdIsCommon"
				+ " and lbpmTemplate.fdIsDelete = :fdIsDelete"
				+ " and lbpmTemplate.fdCommon.fdId = :commonId");
		hqlInfo.setParameter("fdIsCommon", false);
		hqlInfo.setParameter("fdIsDelete", false);
		hqlInfo.setParameter("fdModelName", commonTemplate.getFdModelName());
		hqlInfo.setParameter("fdKey", commonTemplate.getFdKey());
		hqlInfo.setParameter("commonId", commonTemplate.getFdId());
		try {
			List<?> results = templateService.findList(hqlInfo);
			if (!CollectionUtils.isEmpty(results)) {
				return (List<LbpmTemplate>) results;
			}
		} catch (Exception ex) {
			throw new PerstenceRuntimeException(ex);
		}
		// An empty or null result gives a new empty list, so callers can loop without a null
		// check.
		return new ArrayList<LbpmTemplate>();
	}

	// 删除调度
	private void deleteJobs(Event_BeforeTemplateDelete event) {
		LbpmTemplate currentTemplate = event.getTemplate();
		// Deleting a common template leaves the jobs of its linked templates in place.
		if (!currentTemplate.getFdIsCommon()) {
			templateQuartzService.deleteJobs(currentTemplate);
		}
	}

	/**
	 * Both services are expected to be set before any event arrives.
	 */
	public void setTemplateService(ILbpmTemplateService templateService) {
		this.templateService = templateService;
	}

	public void setTemplateQuartzService(
			ILbpmTemplateQuartzService templateQuartzService) {
		this.templateQuartzService = templateQuartzService;
	}

}
