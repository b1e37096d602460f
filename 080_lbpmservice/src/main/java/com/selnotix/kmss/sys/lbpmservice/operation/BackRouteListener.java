/*
 * Event listener that sets the current node instance's route type to "BACK" when its event fires;
 * the parameter is ignored.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;

public class BackRouteListener implements IEventListener{
	public void handleEvent(EventExecutionContext execution,String parameter) throws Exception {
		execution.getNodeInstance().setFdRouteType("BACK");
	}
	
	
}
