package com.selnotix.kmss.sys.lbpmservice.node.support;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class CleanWorkingproxyListener implements IEventListener, ApplicationListener {
	
	private AccessManager accessManager;
	
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter) throws Exception {
		LbpmProcess process  = execution.getProcessInstance();
		if(process!=null) {
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("processId", process.getFdId());
			accessManager.execute("LbpmWorkingproxy.deleteByProcessId", params);		
		}
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}

		if(event instanceof Event_BeforeProcessDelete) {
			LbpmProcess process  = (LbpmProcess)event.getSource();
			if(process!=null) {
				Map<String, String> params = new HashMap<String, String>(1);
				params.put("processId", process.getFdId());
				accessManager.execute("LbpmWorkingproxy.deleteByProcessId", params);		
			}
		}
	}
	
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
	
}
