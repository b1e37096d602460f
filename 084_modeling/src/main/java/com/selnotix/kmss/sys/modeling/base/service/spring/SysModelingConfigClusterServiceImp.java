/*
 * Sends modeling configuration messages to the other cluster nodes, but only after the current
 * transaction commits: each call attaches an async callback to an EventOfTransactionCommit through
 * the injected multicaster. setEventMulticaster must have run before publishMessage, otherwise the
 * multicaster is null.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventAsyncCallBack;
import com.selnotix.kmss.framework.spring.event.transaction.EventOfTransactionCommit;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingConfigClusterService;
import com.selnotix.kmss.sys.modeling.base.service.message.SysModelingClusterMessage;
import com.selnotix.kmss.sys.modeling.base.service.message.SysModelingOprAuthMessage;

import org.springframework.context.ApplicationEvent;

public class SysModelingConfigClusterServiceImp implements ISysModelingConfigClusterService, IEventMulticasterAware {

	private IEventMulticaster multicaster;
	
	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}

	@Override
	public void publishMessage(String type) throws Exception{
		multicaster.attatchEvent(new EventOfTransactionCommit(""), new IEventAsyncCallBack() {
			
			@Override
			public void execute(ApplicationEvent event) throws Throwable {
				// Only "oprAuth" and "addApp" send anything, and any other type string publishes
				// no message; the addApp message names "sysModelingClusterHandler" as the handler
				// that receives it.
				if ("oprAuth".equals(type)) {
					MessageCenter.getInstance()
					.sendToOther(new SysModelingOprAuthMessage());
				} else if ("addApp".equals(type)) {
					MessageCenter.getInstance().sendToOther(
							new SysModelingClusterMessage("addApp", "sysModelingClusterHandler"));
				}
			}
		});
		
	}

	@Override
	public void publishMessage(IMessage message) throws Exception {
		multicaster.attatchEvent(new EventOfTransactionCommit(""), new IEventAsyncCallBack() {
			
			@Override
			public void execute(ApplicationEvent event) throws Throwable {
				// The given message is passed to MessageCenter.sendToOther exactly as received,
				// once the commit event fires.
				MessageCenter.getInstance().sendToOther(message);
			}
		});
	}

}
