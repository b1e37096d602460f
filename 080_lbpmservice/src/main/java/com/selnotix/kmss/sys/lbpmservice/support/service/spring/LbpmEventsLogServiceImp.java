/*
 * Removes a template's event log rows when a template-delete event arrives, using a named query
 * through accessManager, which must be injected through the setter before any event comes in.
 * saveEventsSettingLog has an empty body.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_BeforeTemplateDelete;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEventsLogService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class LbpmEventsLogServiceImp extends BaseServiceImp
		implements ILbpmEventsLogService, ApplicationListener {

	private static Logger logger = LoggerFactory.getLogger(LbpmEventsLogServiceImp.class);

	@Override
	public void saveEventsSettingLog(IBaseModel modelObj) throws Exception {
	}
	private AccessManager accessManager;

	/**
	 * Sources that are not templates are dropped before the event type is checked, and only
	 * Event_BeforeTemplateDelete triggers deletion.
	 */
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}

		Object obj = event.getSource();
		if (!(obj instanceof LbpmTemplate)) {
			return;
		}

		if (event instanceof  Event_BeforeTemplateDelete) {
			LbpmTemplate lbpmTemplate = (LbpmTemplate) obj;
			deleteByTemplateId(lbpmTemplate.getFdId());
		}

	}
	 
	/**
	 * Runs the named query LbpmEventsLog.deleteByTemplateId with the template id as its only
	 * positional parameter; being public, it can also be called directly.
	 */
	public void deleteByTemplateId(String lbpmTemlateId){
		accessManager.execute("LbpmEventsLog.deleteByTemplateId", new Object[]{lbpmTemlateId});
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
}
