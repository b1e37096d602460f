/*
 * Wraps another provider for trial runs. It reuses that provider's engine wire and activity
 * provider, read once at construction. It replaces the event multicaster with one whose notify and
 * subscribe do nothing. VirtualMachineServiceImpl creates a new one for each prepareStatement
 * call.
 */
package com.selnotix.kmss.sys.lbpm.pvm.service;

import com.selnotix.kmss.sys.lbpm.pvm.builder.ActivityProvider;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEventMulticaster;
import com.selnotix.kmss.sys.lbpm.pvm.event.EventExecution;

/**
 * 试算用的引擎提供者，其事件多播器不发布也不订阅事件
 */
public class PrepareStatementProvider implements EngineProvider {

	private final ActivityProvider prepareProvider;
	private final EngineWire prepareWire;
	private final EngineEventMulticaster prepareMulticaster;

	public PrepareStatementProvider(EngineProvider engineProvider) {
		// The wire is captured here. For VirtualMachineServiceImpl, that is the thread-local or
		// default wire in effect on the calling thread at construction time.
		prepareWire = engineProvider.getEngineWire();
		prepareProvider = engineProvider.getActivityProvider();
		prepareMulticaster = new PrepareMulticaster();
	}

	@Override
	public ActivityProvider getActivityProvider() {
		return prepareProvider;
	}

	@Override
	public EngineWire getEngineWire() {
		return prepareWire;
	}

	@Override
	public EngineEventMulticaster getEventMulticaster() {
		return prepareMulticaster;
	}

	/**
	 * 临时多播器实现，不发布事件。
	 */
	private class PrepareMulticaster implements EngineEventMulticaster {
		@Override
        public void notify(EventExecution execution, ObservableElement event)
				throws Exception {
		}

		@Override
		public void subscribe(EventExecution execution, Parameters parameters)
				throws Exception {
		}
	}
}
