/*
 * Adds event handling to an execution wrapper: fire builds an EventEnvironment for an engine event
 * and either queues it and runs the ExecuteEventListener operation looked up by name, or, for an
 * immediate event, runs it at once inside an ExecuteSyncEventListener. Queued environments are
 * used in FIFO order: the head is cached as current, read by the event getters, and dropped by
 * cleanEventEnvironment. prepareFireSyncListener empties the queue and postFireSyncListener
 * refills it from an OperationEnvironment, which getOperationEnvironment fills from the queue.
 * Subclasses supply the event wrapper and how operations are performed.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.context.EventEnvironment;
import com.selnotix.kmss.sys.lbpm.pvm.context.OperationEnvironment;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEventMulticaster;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEventWraper;
import com.selnotix.kmss.sys.lbpm.pvm.event.EventExecution;
import com.selnotix.kmss.sys.lbpm.pvm.event.FaultEvent;
import com.selnotix.kmss.sys.lbpm.pvm.operation.AtomicOperation;
import com.selnotix.kmss.sys.lbpm.pvm.operation.ExecuteSubscribeListener;
import com.selnotix.kmss.sys.lbpm.pvm.operation.ExecuteSyncEventListener;
import com.selnotix.kmss.sys.lbpm.pvm.operation.Operation;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 带接听事件的执行路径包装器
 * 
 */
public abstract class EventExecutionWraper extends OpenExecutionWraper implements
		EventExecution {
	private EngineEventMulticaster multicaster;
	/**
	 * Pending event environments in FIFO order; only the head is seen through the getters, and
	 * later entries wait until cleanEventEnvironment removes it.
	 */
	private Queue<EventEnvironment> eventEnvironments = new LinkedList<EventEnvironment>();
	/**
	 * Set lazily to the queue head; it stays null while the queue is empty, so each event getter
	 * then returns null and setEventCompletedOperation does nothing.
	 */
	private EventEnvironment current = null;

	public EventExecutionWraper(ExecutionContext context) {
		super(context);
		multicaster = context.getProvider().getEventMulticaster();
	}

	protected EventExecutionWraper(EventExecutionWraper original) {
		super(original);
		this.multicaster = original.multicaster;
	}

	public EngineEventMulticaster getEventMulticaster() {
		return multicaster;
	}

	@Override
	public Task getEventSource() {
		return getEnvironment() != null ? current.getEventSource() : null;
	}

	@Override
	public EngineEvent getEvent() {
		return getEnvironment() != null ? current.getEvent() : null;
	}

	/**
	 * Appends to the tail, so an environment already at the head stays current; on an empty queue
	 * the new entry becomes current at the next getter call.
	 */
	public void setEventEnvironment(EventEnvironment eventEnvironment) {
		eventEnvironments.offer(eventEnvironment);
	}

	private EventEnvironment getEnvironment() {
		if (this.current == null) {
			this.current = eventEnvironments.peek();
		}
		return current;
	}

	/**
	 * Drops the head and resets the cache so the next getter peeks at the following queued
	 * environment.
	 */
	public void cleanEventEnvironment() {
		eventEnvironments.poll();
		current = null;
	}

	public EngineEventWraper getEventWraper() {
		return getEnvironment() != null ? current.getEventWraper() : null;
	}

	public AtomicOperation getEventCompletedOperation() {
		return getEnvironment() != null ? current
				.getEventCompletedOperation() : null;
	}

	public void setEventCompletedOperation(
			AtomicOperation eventCompletedOperation) {
		if (getEnvironment() != null) {
			current.setEventCompletedOperation(eventCompletedOperation);
		}
	}

	public void fire(EngineEvent event, Task eventSource) {
		fire(event, eventSource, (AtomicOperation) null);
	}

	/**
	 * 触发接听事件。
	 * 
	 * @param event
	 *            事件
	 * @param eventSource
	 *            事件源
	 * @param operation
	 *            操作名
	 */
	public void fire(EngineEvent event, Task eventSource, String operation) {
		this.fire(event, eventSource, Operation.getAtomicOperation(operation));
	}

	/**
	 * 触发接听事件。
	 * 
	 * @param event
	 *            事件
	 * @param eventSource
	 *            事件源
	 * @param eventCompletedOperation
	 *            事件完成后执行的操作
	 */
	public void fire(EngineEvent event, Task eventSource,
			AtomicOperation eventCompletedOperation) {
		// With no event, only the completion operation runs, directly; if both are null nothing
		// happens. getListener depends on this guard because it calls event.isImmediate.
		if (event != null) { // 有事件，才触发
			performAtomicOperation(getListener(event, eventSource,
					eventCompletedOperation));
		} else if (eventCompletedOperation != null) {
			performAtomicOperation(eventCompletedOperation);
		}
	}

	/**
	 * Adds every queued environment to a new OperationEnvironment; the queue itself is left as it
	 * is.
	 */
	protected OperationEnvironment getOperationEnvironment() {
		OperationEnvironment operationEnvironment = new OperationEnvironment();
		operationEnvironment.addEnvironments(eventEnvironments);
		return operationEnvironment;
	}

	/**
	 * 同步执行前准备
	 * @param environment
	 */
	protected void prepareFireSyncListener(
			OperationEnvironment environment) {
		current = null;
		eventEnvironments.clear();
	}

	/**
	 * 同步执行后处理
	 * @param environment
	 */
	protected void postFireSyncListener(
			OperationEnvironment environment) {
		// Replaces the queue with the environments held by the given OperationEnvironment; current
		// is reset so the next getter picks the new head.
		current = null;
		eventEnvironments.clear();
		eventEnvironments.addAll(environment.getEventEnvironments());
	}

	private AtomicOperation getListener(EngineEvent event, Task eventSource,
			AtomicOperation eventCompletedOperation) {
		EventEnvironment eventEnvironment = openEnvironment(event, eventSource,
				eventCompletedOperation);

		// 故障事件，清空已排队的事件环境
		if (event instanceof FaultEvent) {
			eventEnvironments.clear();
			current = null;
		}

		// An immediate event's environment is handed to ExecuteSyncEventListener and never joins
		// the queue.
		if (!event.isImmediate()) { // 异步执行
			setEventEnvironment(eventEnvironment);
			return getListener();
		}
		// 同步执行
		return new ExecuteSyncEventListener(eventEnvironment, getListener());
	}

	private AtomicOperation getListener() {
		return Operation.getAtomicOperation("ExecuteEventListener");
	}

	private EventEnvironment openEnvironment(EngineEvent event,
			Task eventSource, AtomicOperation eventCompletedOperation) {
		EventEnvironment environment = new EventEnvironment();
		environment.setEventWraper(createEventWraper(event, eventSource));
		environment.setEventSource(eventSource);
		environment.setEventCompletedOperation(eventCompletedOperation);
		return environment;
	}

	public void subscribe(Task eventSource, Parameters parameters) {
		// No event and no completion operation are set; the subscription runs synchronously
		// through ExecuteSyncEventListener wrapping ExecuteSubscribeListener.
		EventEnvironment environment = openEnvironment(null, eventSource, null);

		// 同步执行订阅
		performAtomicOperation(new ExecuteSyncEventListener(environment,
				new ExecuteSubscribeListener(parameters)));
	}

	private EngineEventWraper createEventWraper(EngineEvent event,
			Task eventSource) {
		// The process definition is passed as the observable only when there is no event source;
		// with a source, null is passed.
		return createEventWraper(event, eventSource == null ? getProcessDefinition()
				: null);
	}

	protected abstract EngineEventWraper createEventWraper(EngineEvent event,
			ObservableElement observable);

	public abstract void performAtomicOperation(AtomicOperation operation);

}
