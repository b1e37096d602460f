/*
 * Engine entry point, acting as its own EngineProvider. start builds a new process context and
 * starts it. execute resolves an existing execution and signals it with the behaviour's operation
 * type. prepareStatement does the same through a PrepareStatementProvider, so events are dropped
 * and the context is non-persistent. afterPropertiesSet requires the default wire, activity
 * provider and multicaster before use. The wire can be overridden per thread via setEngineWire.
 */
package com.selnotix.kmss.sys.lbpm.pvm.service;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ActivityProvider;
import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEventMulticaster;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.operation.Operation;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 引擎服务实现类
 */
public class VirtualMachineServiceImpl implements ApplicationContextAware,
		InitializingBean, EngineProvider, VirtualMachineService {

	private final Operation operation = new Operation();

	// 本地线程，存储外部引擎持久化方法。
	private static final ThreadLocal<EngineWire> wireHolder = new ThreadLocal<EngineWire>();

	private EngineWire defaultEngineWire;

	private ActivityProvider activityProvider;

	private EngineEventMulticaster eventMulticaster;

	@Override
    public void start(OpenProcessDefinition processDefinition,
			Parameters parameters) {
		ExecutionContextImpl context = new ExecutionContextImpl(
				processDefinition, parameters,this);
		(context.getExecutionWraper()).start();
	}

	@Override
	public void execute(BehaviourParameters behaviour,Parameters parameters) {
		// A null definition makes the context load it lazily from the process execution.
		execute(behaviour,null,parameters);
	}

	@Override
	public void execute(BehaviourParameters behaviour,
			OpenProcessDefinition processDefinition,Parameters parameters) {
		ExecutionWraper wraper = getExecution(behaviour, processDefinition,parameters,
				this);
		// The behaviour's operation type selects what the wrapper runs on the resolved execution.
		wraper.signal(behaviour.getOperationType(), behaviour);
	}

	private ExecutionWraper getExecution(BehaviourParameters behaviour,
			OpenProcessDefinition processDefinition,Parameters parameters,
			EngineProvider provider) {
		ExecutionContextImpl context = new ExecutionContextImpl(behaviour,
				processDefinition,parameters, provider,provider == this);
		return context.getExecutionWraper();
	}

	@Override
	public void prepareStatement(BehaviourParameters behaviour,
			Parameters parameters) {
		prepareStatement(behaviour,null,parameters);
	}

	/**
	 * 以试算提供者执行，execution不持久化
	 */
	@Override
	public void prepareStatement(BehaviourParameters behaviour,
			OpenProcessDefinition processDefinition,Parameters parameters) {
		ExecutionWraper wraper = getExecution(behaviour, processDefinition, parameters,
				new PrepareStatementProvider(this));
		wraper.prepareStatement(behaviour.getOperationType(), behaviour);
	}

	@Override
    public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
	}

	@Override
    public void afterPropertiesSet() throws Exception {
		if (defaultEngineWire == null) {
			throw new WorkflowRuntimeException("缺失流程引擎的持久化服务");
		}
		if (activityProvider == null) {
			throw new WorkflowRuntimeException("缺失活动提供器");
		}
		if (eventMulticaster == null) {
			throw new WorkflowRuntimeException("缺失引擎事件分发器");
		}
		// Each missing dependency aborts startup with its own message. The operation is
		// initialised only after all three checks pass.
		this.operation.afterPropertiesSet();
	}

	@Override
    public ActivityProvider getActivityProvider() {
		return activityProvider;
	}

	/**
	 * 优先从本地线程的保存中取得engineWire,若没有再返回默认的引擎持久化接口
	 */
	@Override
	public EngineWire getEngineWire() {
		EngineWire engineWire = wireHolder.get();
		return engineWire == null ? defaultEngineWire : engineWire;
	}

	@Override
    public EngineEventMulticaster getEventMulticaster() {
		return eventMulticaster;
	}

	@Override
	public void setEngineWire(EngineWire engineWire) {
		wireHolder.set(engineWire);
	}

	public void setDefaultEngineWire(EngineWire defaultEngineWirer) {
		this.defaultEngineWire = defaultEngineWirer;
	}

	public void setActivityProvider(ActivityProvider activityProvider) {
		this.activityProvider = activityProvider;
	}

	public void setEventMulticaster(EngineEventMulticaster eventMulticaster) {
		this.eventMulticaster = eventMulticaster;
	}
}
