/*
 * Base for cluster dispatchers that also receive messages: it holds the DispatcherLoader that
 * subclasses call from start(). Its empty stop() and receiveMessage() bodies mean messages are
 * ignored unless a subclass overrides them.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.cluster;

import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * <p>
 * 此类让分发器获取广播
 */
public abstract class AbstractFlowDispatcher extends DefaultMessageReceiver implements IDispatcher {

	private DispatcherLoader dispatcherLoader;

	protected DispatcherLoader getDispatcherLoader() {
		return dispatcherLoader;
	}

	public void setDispatcherLoader(DispatcherLoader dispatcherLoader) {
		this.dispatcherLoader = dispatcherLoader;
	}

	@Override
	public void stop() {
	}

	@Override
	public void receiveMessage(IMessage message) throws Exception {
	}

}
