/*
 * Spring application event whose source is a process definition XML, carrying the template id,
 * template model name and key with it. Listeners read the XML through getDefinitionXml and can ask
 * the carried service for the latest definition of the template.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import org.springframework.context.ApplicationEvent;

public class Event_DeployNewDefinition extends ApplicationEvent {

	final private String templateId;

	final private String templateModelName;

	final private String fdKey;

	final private ProcessDefinitionService processDefinitionService;

	public Event_DeployNewDefinition(String templateId,
			String templateModelName, String fdKey, String xml,
			ProcessDefinitionService processDefinitionService) {
		// EventObject rejects a null source, so a null xml makes construction throw
		// IllegalArgumentException.
		super(xml);
		this.templateId = templateId;
		this.templateModelName = templateModelName;
		this.fdKey = fdKey;
		this.processDefinitionService = processDefinitionService;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getTemplateModelName() {
		return templateModelName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public String getDefinitionXml() {
		return (String) this.getSource();
	}

	/**
	 * The service is queried only when a listener calls this, not when the event is created, so
	 * the result is whatever is latest at that moment.
	 */
	public ProcessDefinitionInfo getProcessDefinitionInfo() {
		return processDefinitionService.getLastDefinitionByModelTemplate(
				this.getTemplateId());
	}

}
