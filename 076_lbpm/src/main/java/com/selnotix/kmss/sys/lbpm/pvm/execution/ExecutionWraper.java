/*
 * Wraps a stored StateExecution (the source) with the runtime behaviour of a workflow engine. It
 * keeps the current task, related activity and chosen transition in step with the stored fields:
 * task id, activity id and type, and a state string such as "active", "waiting", "ending",
 * "suspended", "ended" or "concurrent". Parent and child executions are wrapped lazily, and the
 * wrapped children are cached in a map that is cleared on end and abandon. Signal, abandon and
 * execute run as atomic operations through either a common queue or a sync queue, and nested calls
 * made while a queue is being drained only enqueue.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ActivityProvider;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ExternalActivityBehaviour;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivityWraper;
import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;
import com.selnotix.kmss.sys.lbpm.pvm.context.OperationEnvironment;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.AbandonTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEventWraper;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessStartEvent;
import com.selnotix.kmss.sys.lbpm.pvm.operation.AbandonTask;
import com.selnotix.kmss.sys.lbpm.pvm.operation.AtomicOperation;
import com.selnotix.kmss.sys.lbpm.pvm.operation.DestroyScope;
import com.selnotix.kmss.sys.lbpm.pvm.operation.MoveToChildTask;
import com.selnotix.kmss.sys.lbpm.pvm.operation.Operation;
import com.selnotix.kmss.sys.lbpm.pvm.operation.PrepareStatement;
import com.selnotix.kmss.sys.lbpm.pvm.operation.Signal;
import com.selnotix.kmss.sys.lbpm.pvm.operation.SyncAtomicOperation;
import com.selnotix.kmss.sys.lbpm.pvm.operation.TransitionStartProcess;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * One wrapper type serves both as a task-level execution and as the client-facing process
 * instance, so the root and child executions share all logic below.
 */
public class ExecutionWraper extends EventExecutionWraper implements
		TaskExecution, ClientProcessInstance {

	/**
	 * Set to PREPARESTATEMENT by prepareStatement and back to COMMON by every signal(String,
	 * BehaviourParameters) call.
	 */
	public enum Mode {
		COMMON, PREPARESTATEMENT;
	}

	/**
	 * Chooses the queue that non-sync operations join: SYNC while sync listeners are being fired,
	 * COMMON otherwise.
	 */
	private enum QueueMode {
		COMMON, SYNC;
	}

	/**
	 * The order matters: provider must be assigned before wrapExecution, because the copy made
	 * there inherits provider and its initTask call uses it; initTask runs last so this wrapper's
	 * own task is loaded after the process execution is known.
	 */
	public ExecutionWraper(ExecutionContext context) {
		super(context);
		provider = context.getProvider().getActivityProvider();
		processExecution = wrapExecution(context.getProcessExecution());
		initTask(context.getParameters());
	}

	private ActivityProvider provider;
	private ExecutionWraper parent;
	private ExecutionWraper processExecution;
	private Task task;
	private Activity relatedActivity;
	private Transition transition;

	private QueueMode propagation = QueueMode.COMMON;
	/**
	 * Null when no drain loop is running; a non-null queue means an outer
	 * performAtomicOperationAsync call owns the loop and new operations are only appended.
	 */
	private Queue<AtomicOperation> atomicOperations;
	private Queue<AtomicOperation> syncAtomicOperations;

	/**
	 * Loads the task from the provider when a task id is stored; otherwise, when only an activity
	 * id is stored, it resolves the activity and leaves task null. Ended executions and wrappers
	 * that already hold a task are left untouched.
	 */
	private void initTask(Parameters parameters) {
		if ("ended".equals(getFdState())) {
			return;
		}
		if (task != null) {
			return;
		}
		String id = getFdTaskId();
		if (id != null) {
			setTask(provider.getTask(id, getFdActivityType(), parameters));
		} else if ((id = getFdActivityId()) != null) {
			relatedActivity = getProcessDefinition().findActivity(id);
		}
	}

	/**
	 * The copy shares parent, executionsMap, task and the rest with the original; wrapExecution
	 * clears the per-execution ones straight after, so a copy never reuses another execution's
	 * child map.
	 */
	protected ExecutionWraper(ExecutionWraper original) {
		super(original);
		provider = original.provider;
		parent = original.parent;
		processExecution = original.processExecution;
		task = original.task;
		relatedActivity = original.relatedActivity;
		transition = original.transition;
		executionsMap = original.executionsMap;
		mode = original.mode;
	}

	/**
	 * Returns this for its own source; otherwise it builds a copy that keeps provider,
	 * processExecution and mode, calls initExecution with the given execution and loads its task.
	 * An execution without a parent is a root, so it becomes its own processExecution.
	 */
	private ExecutionWraper wrapExecution(StateExecution execution) {
		if (getSource() == execution) {
			return this;
		}
		ExecutionWraper wraper = new ExecutionWraper(this);
		if (execution.getFdParent() == null) {
			wraper.processExecution = wraper;
		}
		wraper.transition = null;
		wraper.relatedActivity = null;
		wraper.executionsMap = null;
		wraper.task = null;
		wraper.parent = null;
		wraper.initExecution(execution);
		wraper.initTask(getParameters());
		return wraper;
	}

	@Override
	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		setTask(task, true);
	}

	/**
	 * initActivity decides whether relatedActivity is recomputed from the task; a task with no
	 * activity id gets a VirtualActivityWraper. The stored task id, activity type and activity id
	 * always follow the task.
	 */
	private void setTask(Task task, boolean initActivity) {
		this.task = task;
		if (task != null) {
			if (initActivity) {
				String id = task.getFdActivityId();
				if (id != null) {
					relatedActivity = getProcessDefinition().findActivity(id);
				} else {
					// virtualActivity
					relatedActivity = new VirtualActivityWraper(this, task);
				}
			}
			setFdTaskId(task.getFdId());
			setFdActivityType(task.getFdActivityType());
			setFdActivityId(task.getFdActivityId());
		} else {
			if (initActivity) {
				relatedActivity = null;
			}
			setFdTaskId(null);
			// A concurrent execution keeps its activity type and id even with no task, so it still
			// points at its activity.
			if (!"concurrent".equals(getFdState())) {
				setFdActivityType(null);
				setFdActivityId(null);
			}
		}
	}

	public void setActivity(Activity activity) {
		setActivity(activity, false);
	}

	/**
	 * Does nothing when the activity equals the current one and replace is false. setTask is
	 * called with false so that the relatedActivity just assigned is not recomputed from the task.
	 */
	public void setActivity(Activity activity, boolean replace) {
		if (activity == null) {
			setTask(null, replace);
		} else if (replace || !activity.equals(relatedActivity)) {
			relatedActivity = activity;
			if (activity instanceof VirtualActivity) {
				// virtualActivity
				setTask(((VirtualActivity) activity).getTask(), false);
			} else if (!"concurrent".equals(getFdState())) {
				// Outside the concurrent state a new task is created by the provider for the
				// activity.
				setTask(provider.createTask(activity, getParameters()), false);
			} else {
				// Concurrent executions hold no task; only the activity type and id are stored.
				task = null;
				setFdTaskId(null);
				setFdActivityType(activity.getType());
				setFdActivityId(activity.getId());
			}
		}
	}

	@Override
	public Activity getRelatedActivity() {
		return relatedActivity;
	}

	@Override
	public void start() {
		setFdState("active");
		fire(new ProcessStartEvent(), null, new TransitionStartProcess());
	}

	/**
	 * The new child starts "active" and is registered in the child map under its id. The creator
	 * is set to "waiting" unless it is concurrent.
	 */
	public ExecutionWraper createExecution(String name) {
		ExecutionWraper wraper = wrapExecution(createStateExecution(name));
		if (!"concurrent".equals(getFdState())) {
			setFdState("waiting");
		}
		wraper.setFdState("active");
		wraper.setParent(this);
		getExecutionsMap().put(wraper.getFdId(), wraper);
		return wraper;
	}

	public ExternalActivityBehaviour getBehaviour() {
		return provider.getBehaviour(getFdActivityType(), getParameters());
	}

	/**
	 * Like the take methods, this only records the transition and sets the state to "ending"; it
	 * runs no operation itself.
	 */
	@Override
	public void takeDefaultTransition() {
		checkSuspended();
		takeTo(getRelatedActivity().getDefaultOutgoingTransition());
	}

	@Override
	public void take(String transitionId) {
		checkSuspended();
		Transition transition = findOutgoingTransition(transitionId);
		if (transition == null) {
			throw new WorkflowRuntimeException(getDescription()
					+ "中没有路由(id:" + transitionId + ")");
		}
		takeTo(transition);
	}

	/**
	 * Matches the transition id exactly among the related activity's outgoing transitions; returns
	 * null when none matches.
	 */
	private Transition findOutgoingTransition(String transitionId) {
		List<? extends Transition> transitions = getRelatedActivity()
				.getOutgoingTransitions();
		for (Transition transition : transitions) {
			if (transition.getId().equals(transitionId)) {
				return transition;
			}
		}
		return null;
	}

	/**
	 * Rejects a destination nested inside the current activity, while a transition back to the
	 * current activity itself is allowed. Example: current activity A and destination B whose
	 * parent is A; contains walks B, then A, matches A's identity and throws.
	 */
	@Override
	public void take(Transition transition) {
		checkSuspended();
		Activity dest = transition.getDestination();
		if (dest != relatedActivity && contains(dest, relatedActivity)) {
			throw new WorkflowRuntimeException("后续" + getDescription(dest)
					+ "是当前" + getDescription() + "的子活动，而父活动结束，流转到子活动没任何意义");
		}
		takeTo(transition);
	}

	public boolean contains(Activity destination, Activity parent) {
		return contains(destination, getActivityIdentity(parent));
	}

	/**
	 * Walks up the destination's parent chain until it finds the identity or runs out of parents
	 * at null.
	 */
	private boolean contains(Activity destination, String parentIdentity) {
		if (destination == null) {
			return false;
		}
		if (getActivityIdentity(destination).equals(parentIdentity)) {
			return true;
		}
		return contains(destination.getParentActivity(), parentIdentity);
	}

	/**
	 * Virtual activities are identified by their task's id, other activities by their own id.
	 */
	private String getActivityIdentity(Activity activity) {
		if (activity instanceof VirtualActivity) {
			return ((VirtualActivity) activity).getTask().getFdId();
		}
		return activity.getId();
	}

	private void takeTo(Transition transition) {
		setTransition(transition);
		setFdState("ending");
	}

	private void checkSuspended() {
		if (isSuspended()) {
			throw new WorkflowRuntimeException("当前执行路径挂起，不能执行当前动作。");
		}
	}

	public String getDescription() {
		return relatedActivity == null ? "" : getDescription(relatedActivity);
	}

	public String getDescription(Activity activity) {
		StringBuffer buffer = new StringBuffer("活动(id:");
		buffer.append(activity.getId()).append(", type:");
		buffer.append(activity.getType()).append(")");
		return buffer.toString();
	}

	public String getTaskDescription() {
		return getTaskDescription(task);
	}

	public String getTaskDescription(Task task) {
		if (task == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer("任务(id:");
		buffer.append(task.getFdId());
		if (task.getFdActivityId() != null) {
			buffer.append(", activityId:").append(task.getFdActivityId());
		}
		buffer.append(", type:").append(task.getFdActivityType()).append(")");
		return buffer.toString();
	}

	@Override
	public void execute(Task task) {
		if (task == null) {
			throw new WorkflowRuntimeException("指定子任务是空任务");
		}
		performAtomicOperation(new MoveToChildTask(task));
	}

	public void performAtomicOperation(String operation) {
		performAtomicOperation(Operation.getAtomicOperation(operation));
	}

	/**
	 * Sync operations take their own path first; other operations go to the sync queue while sync
	 * listeners run (propagation SYNC) and to the common queue otherwise.
	 */
	@Override
	public void performAtomicOperation(AtomicOperation operation) {
		if (operation instanceof SyncAtomicOperation) {
			performSyncAtomicOperation((SyncAtomicOperation) operation);
		} else if (propagation == QueueMode.SYNC) {
			performAtomicOperationSync(operation);
		} else {
			performAtomicOperationAsync(operation);
		}
	}

	/**
	 * if syncAtomicOperation's scope is "Local" the operation is only valid
	 * for current execution, so it runs in its own sync queue and the
	 * previous sync queue is restored afterwards
	 * 
	 * @param operation
	 */
	private void performSyncAtomicOperation(SyncAtomicOperation operation) {
		// The queue is nulled so that performAtomicOperationSync opens a fresh drain loop; the
		// saved copy is put back afterwards. A non-local operation runs at once without queueing.
		if (operation.isLocalScope()) {
			Queue<AtomicOperation> historyOperations = getSyncQueue();
			syncAtomicOperations = null;
			performAtomicOperationSync(operation);
			syncAtomicOperations = historyOperations;
		} else {
			operation.propagate(this);
		}
	}

	/**
	 * 放入队列后执行，如果在执行中添加了其他的AtomicOperation,则放入执行队列再执行
	 * 
	 * @param operation
	 */
	protected void performAtomicOperationAsync(AtomicOperation operation) {
		// The outermost call owns the loop and drains until the queue is empty, including
		// operations appended by nested calls. The finally block resets the queue, so an exception
		// discards anything still pending.
		if (atomicOperations == null) {
			propagation = QueueMode.COMMON;
			atomicOperations = new LinkedList<AtomicOperation>();
			atomicOperations.offer(operation);
			try {
				while (!atomicOperations.isEmpty()) {
					AtomicOperation atomicOperation = atomicOperations.poll();
					atomicOperation.propagate(this);
				}
			} catch (RuntimeException ex) {
				throw ex;
			} finally {
				atomicOperations = null;
			}
		} else if (operation.allowRepeat()
				|| !findOperationInQueue(operation, atomicOperations)) {
			atomicOperations.offer(operation);
		}
	}

	protected void performAtomicOperationSync(AtomicOperation operation) {
		if (syncAtomicOperations == null) {
			// prepareFireSyncListener saves the current propagation and a copy of the sync queue
			// into the environment and switches to SYNC; the finally block restores propagation
			// from that environment even if an operation throws.
			OperationEnvironment operationEnvironment = getOperationEnvironment();
			prepareFireSyncListener(operationEnvironment);
			syncAtomicOperations = new LinkedList<AtomicOperation>();
			syncAtomicOperations.offer(operation);
			try {
				while (!syncAtomicOperations.isEmpty()) {
					AtomicOperation atomOperation = syncAtomicOperations
							.poll();
					atomOperation.propagate(this);
				}
			} catch (RuntimeException ex) {
				throw ex;
			} finally {
				postFireSyncListener(operationEnvironment);
				syncAtomicOperations = null;
			}
		} else if (operation.allowRepeat()
				|| !findOperationInQueue(operation, syncAtomicOperations)) {
			syncAtomicOperations.offer(operation);
		}
	}

	/**
	 * Operations count as equal when their toString values match; their identity is not compared.
	 */
	private boolean findOperationInQueue(AtomicOperation check,
			Queue<AtomicOperation> operations) {
		for (AtomicOperation operation : operations) {
			if (operation.toString().equals(check.toString())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void prepareFireSyncListener(OperationEnvironment environment) {
		super.prepareFireSyncListener(environment);
		environment.setVariable("propagation", propagation);
		propagation = QueueMode.SYNC;
		environment.setVariable("operations", getSyncQueue());
		syncAtomicOperations = null;
	}

	/**
	 * A copy, so later changes to the live queue do not alter the saved snapshot.
	 */
	private Queue<AtomicOperation> getSyncQueue() {
		return syncAtomicOperations == null ? null
				: new LinkedList<AtomicOperation>(syncAtomicOperations);
	}

	@Override
	protected void postFireSyncListener(OperationEnvironment environment) {
		super.postFireSyncListener(environment);
		propagation = environment.getVariable("propagation", QueueMode.class);
		syncAtomicOperations = environment.getVariable("operations",
				Queue.class);
	}

	@Override
	public void waitForSignal() {
		setFdState("waiting");
	}

	@Override
	public void abandonChildren() {
		abandonChildren(null);
	}

	public void abandon(boolean destoryScope, Activity destination) {
		abandon(destoryScope, null, destination);
	}

	/**
	 * Abandons this execution itself (includeSelf true); destoryScope is passed through unchanged.
	 */
	public void abandon(boolean destoryScope, Task trigger,
			Activity destination) {
		abandon(true, destoryScope, getAbandonEvent(trigger, destination));
	}

	public void abandonChildren(Activity destination) {
		abandonChildren(null, destination);
	}

	/**
	 * Abandons only the children: includeSelf and destoryScope are both false.
	 */
	public void abandonChildren(Task trigger, Activity destination) {
		abandon(false, false, getAbandonEvent(trigger, destination));
	}

	/**
	 * Defaults the trigger to this execution's task and the target to its related activity.
	 */
	private AbandonTaskEvent getAbandonEvent(Task trigger, Activity destination) {
		Task triggerToUse = (trigger == null) ? task : trigger;
		Activity target = (destination == null) ? relatedActivity : destination;
		return new AbandonTaskEvent(target, triggerToUse);
	}

	private void abandon(boolean includeSelf, boolean destoryScope,
			AbandonTaskEvent event) {
		performAtomicOperation(new AbandonTask(includeSelf, destoryScope, event));
		// Cleared after the operation so that the children are rewrapped from the source on the
		// next access.
		executionsMap = null;
	}

	@Override
	public void abandon(Task task) {
		ExecutionWraper executionToUse = findExecutionIn(task);
		if (executionToUse == null) {
			throw new WorkflowRuntimeException("执行废弃任务"
					+ getTaskDescription(task) + "时，没有找到指向任务的执行路径");
		} else {
			executionToUse.abandon(true, getTask(), null);
		}
		executionsMap = null;
	}

	@Override
	public void end() {
		end(true);
	}

	@Override
	public void end(boolean includeCurrentExecution) {
		executionsMap = null;
		parent = null;
		Collection<ExecutionWraper> executions = getExecutions();
		for (ExecutionWraper child : executions) {
			child.end(true);
		}
		if (includeCurrentExecution) {
			setEnded();
			fire(new EndedTaskEvent((Activity) null), task,
					new DestroyScope());
		}
	}

	public void setEnded() {
		setFdState("ended");
		executionsMap = null;
	}

	/**
	 * Child executions are removed through their parent wrapper so its cached map stays
	 * consistent; a root is deleted directly.
	 */
	public void removeExecution(ExecutionWraper execution) {
		if (execution.getFdParent() != null) {
			execution.getFdParent().removeChildExecution(execution);
		} else {
			deleteExecution(execution.getSource());
		}
	}

	private void removeChildExecution(ExecutionWraper child) {
		List<StateExecution> executions = getChildExecutions();
		// Throws when the execution is not among this wrapper's stored children.
		if (executions != null && executions.remove(child.getSource())) {
			if (executionsMap != null) {
				executionsMap.remove(child.getFdId());
			}
			deleteExecution(child.getSource());
		} else {
			throw new WorkflowRuntimeException("执行路径(id:" + child.getFdId()
					+ ")不是执行路径(id:" + getFdId() + ")的子执行路径");
		}
	}

	@Override
	public void end(OpenExecution executionToEnd) {
		((ExecutionWraper) executionToEnd).end();
	}

	private Mode mode = Mode.COMMON;

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	@Override
	public void prepareStatement(String signalName,
			BehaviourParameters parameters) {
		// The mode is switched even when there is no task, but the PrepareStatement operation runs
		// only when a task exists.
		setMode(Mode.PREPARESTATEMENT);
		if (getTask() != null) {
			performAtomicOperation(new PrepareStatement(signalName, parameters));
		}
	}

	@Override
	public void signal() {
		signal(null, null);
	}

	@Override
	public void signal(BehaviourParameters parameters) {
		signal(null, parameters);
	}

	@Override
	public void signal(String signalName, BehaviourParameters parameters) {
		setMode(Mode.COMMON);
		// Without a task, a transition recorded by a take call is required, and the operation
		// named "TransitionStartTask" is started.
		if (getTask() != null) {
			performAtomicOperation(new Signal(signalName, parameters));
		} else {
			if (transition == null) {
				throw new WorkflowRuntimeException("没有当前任务或没有后续路由，无法执行后续路径");
			}
			performAtomicOperation("TransitionStartTask");
		}
	}

	@Override
	public void signal(Execution execution) {
		signalTask(findExecutionIn(execution.getFdTaskId(),
				execution.getFdActivityType()));
	}

	@Override
	public void signal(Task task) {
		signalTask(findExecutionIn(task));
	}

	private void signalTask(ExecutionWraper find) {
		if (find == null)
			throw new WorkflowRuntimeException("没找到指定的执行路径，故不能执行此signal方法");
		find.signal(null, null);
	}

	@Override
	public void suspend() {
		suspend(this);
	}

	@Override
	public void suspend(Task task) {
		suspend(findExecutionIn(task));
	}

	/**
	 * Children are suspended first, depth first. An execution already suspended returns early so
	 * that its saved history state is not overwritten. Example: "active" is saved as history and
	 * the state becomes "suspended"; a second call returns at the check.
	 */
	private void suspend(ExecutionWraper find) {
		if (find == null)
			throw new WorkflowRuntimeException("没找到指定的执行路径，故不能执行此suspend方法");
		Collection<ExecutionWraper> executions = find.getExecutions();
		for (ExecutionWraper child : executions) {
			child.suspend();
		}
		String state = find.getFdState();
		if ("suspended".equals(state)) {
			return;
		}
		find.setFdSuspendHistoryState(state);
		find.setFdState("suspended");
	}

	@Override
	public void resume() {
		resume(this);
	}

	@Override
	public void resume(Task task) {
		resume(findExecutionIn(task));
	}

	/**
	 * Resumes the children first, then restores the saved state and clears it; an execution that
	 * is not suspended is left unchanged.
	 */
	private void resume(ExecutionWraper find) {
		if (find == null) {
			throw new WorkflowRuntimeException("没找到指定的执行路径，故不能执行此resume方法");
		}
		Collection<ExecutionWraper> executions = find.getExecutions();
		for (ExecutionWraper child : executions) {
			child.resume();
		}
		if (!"suspended".equals(find.getFdState())) {
			return;
		}
		find.setFdState(find.getFdSuspendHistoryState());
		find.setFdSuspendHistoryState(null);
	}

	@Override
	protected EngineEventWraper createEventWraper(EngineEvent event,
			ObservableElement element) {
		return new EngineEventWraper(event, this, element);
	}

	@Override
	public ExecutionWraper findActiveExecutionIn(String taskId,
			String activityType) {
		// A match is returned only if it is active; otherwise the result is null.
		ExecutionWraper found = findExecutionIn(taskId, activityType);
		// 查找执行路径的时候，必须满足是活动执行路径
		return (found != null && found.isActive() ? found : null);
	}

	private ExecutionWraper findExecutionIn(Task task) {
		if (task == null) {
			throw new WorkflowRuntimeException("参数任务不能为空");
		}
		return findExecutionIn(task.getFdId(), task.getFdActivityType());
	}

	/**
	 * Depth-first search that checks this execution before its children and returns the first
	 * match. When this wrapper holds a task, a null taskId or activityType throws
	 * NullPointerException from equals.
	 */
	private ExecutionWraper findExecutionIn(String taskId, String activityType) {
		if (task != null && taskId.equals(task.getFdId())
				&& activityType.equals(task.getFdActivityType())) {
			return this;
		}
		Collection<ExecutionWraper> executions = getExecutions();
		for (ExecutionWraper child : executions) {
			ExecutionWraper found = child.findExecutionIn(taskId, activityType);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Override
	public ExecutionWraper getExecution(String id) {
		return getExecutionsMap().get(id);
	}

	/**
	 * Lazily built cache of wrapped children keyed by execution id, kept in the order of the
	 * stored child list; it is transient, so it is rebuilt rather than kept across serialization.
	 */
	private transient Map<String, ExecutionWraper> executionsMap = null;

	private Map<String, ExecutionWraper> getExecutionsMap() {
		if (executionsMap == null) {
			executionsMap = new LinkedHashMap<String, ExecutionWraper>();
			List<StateExecution> executions = getChildExecutions();
			if (executions != null) {
				for (StateExecution execution : executions) {
					executionsMap.put(execution.getFdId(),
							wrapExecution(execution));
				}
			}
		}
		return executionsMap;
	}

	@Override
	public ExecutionWraper getFdParent() {
		// Wraps the stored parent on first access and caches it; a root returns null.
		StateExecution parentToUse = null;
		if (parent == null
				&& (parentToUse = getSource().getFdParent()) != null) {
			parent = wrapExecution(parentToUse);
		}
		return parent;
	}

	private void setParent(ExecutionWraper parent) {
		this.parent = parent;
	}

	@Override
	public ExecutionWraper getProcessExecution() {
		return processExecution;
	}

	@Override
	public Collection<ExecutionWraper> getExecutions() {
		return getExecutionsMap().values();
	}

	@Override
	public Transition getTransition() {
		return transition;
	}

	public void setTransition(Transition transition) {
		this.transition = transition;
	}
}
