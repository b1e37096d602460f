/*
 * Handles a cluster message from another node by its action type. Adding or removing an app
 * registers or removes both its home page and its mobile portal. Adding or updating a portlet
 * registers it again, and removing a portlet removes it. A manual stop request acts only on the
 * node that holds the behavior log's context, where it marks the log as suspending and sets the
 * stop flag on that context. Any other action type is ignored.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.sys.modeling.base.mobile.util.ModelingMportalUtil;
import com.selnotix.kmss.sys.modeling.base.monitor.util.ModelingBehaviorLogUtil;
import com.selnotix.kmss.sys.modeling.base.portlet.ModelingPortletRegister;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingClusterHandlerAfterReceivier;
import com.selnotix.kmss.sys.modeling.base.service.message.SysModelingClusterMessage;
import com.selnotix.kmss.sys.modeling.base.util.HomePageUtil;
import com.selnotix.kmss.sys.modeling.main.service.context.BehaviorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingClusterHandler implements ISysModelingClusterHandlerAfterReceivier {
	
	private static final Logger logger = LoggerFactory.getLogger(SysModelingClusterHandler.class);
	
	@Override
	public void doService(SysModelingClusterMessage clusterMsg) {
		// The constant comes first in each equals call, so a message with a null action type falls
		// through every branch without a NullPointerException.
		if ("addApp".equals(clusterMsg.getActionType())) {
			HomePageUtil.registerHomePage(clusterMsg.getAppId(), clusterMsg.getAppName(),
					null);
			ModelingMportalUtil.registerMportal(clusterMsg.getAppId(),
					clusterMsg.getAppName());
		} else if ("removeApp"
				.equals(clusterMsg.getActionType())) {
			HomePageUtil.removeHomePage(clusterMsg.getAppId());
			ModelingMportalUtil.removeMportal(clusterMsg.getAppId());
		} else if ("addPortlet"
				.equals(clusterMsg.getActionType())) {
			ModelingPortletRegister.register(clusterMsg.getPortletId());
		} else if ("removePortlet"
				.equals(clusterMsg.getActionType())) {
			ModelingPortletRegister.remove(clusterMsg.getPortletId());
		} else if ("updatePortlet"
				.equals(clusterMsg.getActionType())) {
			// An update uses the same register call as an add, which reloads the portlet by its
			// id.
			ModelingPortletRegister.register(clusterMsg.getPortletId());
		} else if ("behaviorManualStopRunning".equals(clusterMsg.getActionType())
				&& ModelingBehaviorLogUtil.logBehaviorContextMap.containsKey(clusterMsg.getBehaviorLogId())) {
			try{
				// The log status is marked as suspending before the context's stop flag is set.
				ModelingBehaviorLogUtil.updateLogStatusSuspending(clusterMsg.getBehaviorLogId());
				BehaviorContext behaviorContext = ModelingBehaviorLogUtil.logBehaviorContextMap.get(clusterMsg.getBehaviorLogId());
				behaviorContext.setStopRunning(true);
			} catch (Exception e) {
				logger.error("do CLUSTER_BEHAVIOR_BEHAVIOR_MANUAL_STOP_RUNNING error {}", e);
			}
		}
	}

}
