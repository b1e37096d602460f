/*
 * Delivers engine events to listeners: notify wraps the execution in an EventExecutionContext,
 * asks the interceptor for the runtime state, collects listeners and calls each in sorted order.
 * Collection keeps only the event types registered for the event and model whose providers support
 * the element; with none, nothing runs. Listeners come from event definitions on the element, or
 * its parent for virtual activities, and from enforced listener types per event type, and
 * OrderComparator sorts them by priority level and Ordered value. Each wrapped listener still
 * filters itself by trigger and runtime state, while subscribe calls a given listener directly.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.pvm;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.EventVisitor;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.DynamicEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerInterceptor;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventType;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListenerPlot;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventTrigger;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IntermediateEventTrigger;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.InternalLowestOrdered;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.InternalPriorityOrdered;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.RuntimeState;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivity;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEventMulticaster;
import com.selnotix.kmss.sys.lbpm.pvm.event.EventExecution;
import com.selnotix.kmss.sys.lbpm.pvm.event.LowestOrdered;
import com.selnotix.kmss.sys.lbpm.pvm.event.Ordered;
import com.selnotix.kmss.sys.lbpm.pvm.event.PriorityOrdered;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessEndEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessStartEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 引擎事件广播器
 */
public class EngineEventMulticasterImp implements EngineEventMulticaster {

	/**
	 * Wraps either a listener named by an event definition, keeping the definition for its config
	 * and the triggerable types, or an enforced listener type, which has no definition and an
	 * empty type list.
	 */
	private class InternalListener {
		private EventDefinition definition;
		private final IEventListener listener;
		private List<String> eventTypes;
		
		public InternalListener(EventDefinition event, List<String> eventTypes) {
			EventListenerType listenerType = EventListenerTypeManager.getInstance().getNonEnforceType(event.getListenerId());
			this.listener = listenerType.getListener();
			definition = event;
			this.eventTypes = Collections.unmodifiableList(eventTypes);
		}
		
		public InternalListener(EventListenerType type) {
			this.listener = type.getListener();
			this.eventTypes = Collections.emptyList();
		}
		
		public void handleEvent(EventExecutionContext context, RuntimeState state) throws Exception {
			// The trigger check comes first; a null listener is skipped, and enforced listeners
			// receive a null config parameter.
			if (!canTrigger(context)) {
				return;
			}
			if (listener != null && canRun(context, state)) {
				String parameter = definition == null ? null : definition.getListenerConfig();
				listener.handleEvent(context, parameter);
			}
		}
		
		/**
		 * 判断是否可以触发
		 * @param context
		 * @return
		 */
		private boolean canTrigger(EventExecutionContext context) {
			// Enforced listeners always pass; for a definition, an event type without trigger
			// passes, an IntermediateEventTrigger decides from the context, the types and the
			// definition, and any other trigger kind blocks it.
			if (definition == null) {
				return true;
			}
			EventType eventType = EventTypeManager.getInstance().getType(definition.getType());
			IEventTrigger trigger = eventType.getTrigger();
			if (trigger == null) {
				return true;
			}
			if (trigger instanceof IntermediateEventTrigger) {
				IntermediateEventTrigger triggerToUse = (IntermediateEventTrigger) trigger;
				return triggerToUse.isTriggeringEvent(context, eventTypes, definition);
			}
			return false;
		}
		
		private boolean canRun(EventExecutionContext context, RuntimeState state) {
			// In NORMAL state every listener runs; in other states an IEventListenerPlot runs only
			// on RERUN when canRerunIfError agrees, while listeners without that interface run in
			// any state.
			if (state == RuntimeState.NORMAL) {
				return true;
			}
			if (listener instanceof IEventListenerPlot) {
				if (state == RuntimeState.RERUN) {
					IEventListenerPlot plot = (IEventListenerPlot) listener;
					return plot.canRerunIfError(context);
				}
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Sorts by level first, then by Ordered value; e.g. A implementing PriorityOrdered (level -1),
	 * B Ordered with order 3 (level 0) and C with neither (level 0, order Integer.MAX_VALUE) sort
	 * as A, B, C.
	 */
	private class OrderComparator implements Comparator<InternalListener> {

		@Override
		public int compare(InternalListener o1, InternalListener o2) {
			int result = compareLevel(o1, o2);
			return result == 0 ? compareOrder(o1, o2) : result;
		}
		
		private int compareLevel(InternalListener o1, InternalListener o2) {
			int i1 = getLevel(o1.listener);
			int i2 = getLevel(o2.listener);
			return (i1 < i2 ? -1 : (i1 > i2 ? 1 : 0));
		}
		
		private int getLevel(Object obj) {
			// Checks run in this order, so a listener implementing both priority interfaces gets
			// -2, while one implementing both lowest interfaces gets 1.
			if (obj instanceof InternalPriorityOrdered) {
				return -2;
			}
			if (obj instanceof PriorityOrdered) {
				return -1;
			}
			if (obj instanceof LowestOrdered) {
				return 1;
			}
			if (obj instanceof InternalLowestOrdered) {
				return 2;
			}
			return 0;
		}
		
		private int compareOrder(InternalListener o1, InternalListener o2) {
			int i1 = getOrder(o1.listener);
			int i2 = getOrder(o2.listener);
			return (i1 < i2 ? -1 : (i1 > i2 ? 1 : 0));
		}
		
		private int getOrder(Object obj) {
			// Listeners without Ordered take Integer.MAX_VALUE, so within a level they sort after
			// any Ordered listener with a smaller order.
			return obj instanceof Ordered ? ((Ordered) obj).getOrder() : Integer.MAX_VALUE;
		}
	}
	
	private static final Logger logger = LoggerFactory.getLogger(EngineEventMulticasterImp.class);

	/**
	 * One interceptor serves all notify calls and derives the RuntimeState from each context.
	 */
	private final EventListenerInterceptor interceptor = new EventListenerInterceptor();

	private AccessManager accessManager;

	private ProcessServiceManager processServiceManager;

	@Override
	public void notify(EventExecution execution, ObservableElement element) throws Exception {

		EventExecutionContext context = new EventExecutionContext(execution, accessManager, this.processServiceManager, element);

		// Computed once per notification and applied to every listener of it.
		RuntimeState state = interceptor.getRuntimeState(context);

		List<InternalListener> listeners = getListeners(context);

		for (InternalListener listener : listeners) {
			listener.handleEvent(context, state);
		}
	}

	/**
	 * 获取事件监听器
	 * @param context
	 * @return
	 */
	private List<InternalListener> getListeners(EventExecutionContext context) {
		if (logger.isDebugEnabled()) {
			logger.debug("modelName：" + context.getExecuteParameters().getModelName());
		}
		List<InternalListener> listeners = new ArrayList<InternalListener>();
		// 获取所有可触发的事件
		List<String> eventTypes = getEventTypes(context);
		// Without triggerable event types neither definition-based nor enforced listeners are
		// collected.
		if (eventTypes.isEmpty()) {
			logger.debug("事件（" + context.getEvent() + "）没有找到事件定义，事件源为：" + (context.getEventSource() != null ? context.getEventSource().getFdActivityType() : ""));
			return listeners;
		}
		// 获取常规监听器
		listeners.addAll(getNonEnforceListeners(context.getObservableElement(), eventTypes, context.getEvent()));
		// 获取强制监听器
		listeners.addAll(getEnforceListeners(context.getExecuteParameters().getModelName(), eventTypes));
		
		// Collections.sort is stable, so listeners comparing equal keep insertion order:
		// definition listeners in definition order, then enforced ones.
		Collections.sort(listeners, new OrderComparator());
			
		if (listeners.isEmpty()) {
			logger.debug("事件（" + context.getEvent() + "）没有找到事件监听器");
		} else if (logger.isDebugEnabled()) {
			logger.debug("事件（" + context.getEvent() + "）执行以下监听器：");
			for (InternalListener listener : listeners) {
				logger.debug("监听器（" + listener.listener + "）");
			}
		}
		return listeners;
	}

	/**
	 * 获取可触发的事件类型，提供者不支持的事件类型跳过
	 * @param context
	 * @return
	 */
	private List<String> getEventTypes(EventExecutionContext context) {
		List<String> typesToUse = new ArrayList<String>();
		String modelName = context.getExecuteParameters().getModelName();
		List<EventType> types = EventTypeManager.getInstance().getTypes(context.getEvent(), modelName);
		// A null list from the registry is treated like an empty one.
		if (types == null) {
			return typesToUse;
		}
		for (EventType type : types) {
			if (supports(type.getProvider(), modelName, context)) {
				typesToUse.add(type.getType());
			}
		}
		return typesToUse;
	}
	
	private boolean supports(IEventProvider provider, String modelName, EventExecutionContext context) {
		// A null provider supports every element; otherwise the provider must accept the element
		// and model, and a DynamicEventProvider must also pass afterDoSupports for the context.
		if (provider != null && !provider.supports(context.getObservableElement(), modelName)) {
			return false;
		}
		if (provider instanceof DynamicEventProvider) {
			DynamicEventProvider providerToUse = (DynamicEventProvider) provider;
			return providerToUse.afterDoSupports(context);
		}
		return true;
	}
	
	@Override
	public void subscribe(EventExecution execution, Parameters parameters) throws Exception {
		EventListenerParameters param = (EventListenerParameters) parameters;
		if (param.getListener() != null) {
			// Runs the given listener at once with no observable element, bypassing trigger
			// checks, runtime state and ordering.
			EventExecutionContext context = new EventExecutionContext(execution, accessManager, this.processServiceManager, null);
			param.getListener().handleEvent(context, param.getParameter());
		}
	}

	/**
	 * 获取常规监听器
	 * @return
	 */
	private List<InternalListener> getNonEnforceListeners(ObservableElement element, List<String> eventTypes, EngineEvent engineEvent) {
		List<InternalListener> listeners = new ArrayList<InternalListener>();
		// 获取事件
		EventVisitor visitor = getEventVisitor(element);
		if (visitor == null) {
			return listeners;
		}
		// Definitions are the element's own events plus, for a process definition, those of its
		// initial or finished node on start or end events.
		List<EventDefinition> events = getEventDefinitions(visitor, engineEvent);
		if (events != null) {
			for (EventDefinition event : events) {
				if (canTrigger(event, eventTypes)) {
					listeners.add(new InternalListener(event, eventTypes));
				}
			}
			return listeners;
		}
		return listeners;
	}
	
	/**
	 * 获取事件访问者，虚拟活动取其父活动
	 * @param element
	 * @return
	 */
	private EventVisitor getEventVisitor(ObservableElement element) {
		// Recursing through the parent resolves nested virtual activities to the nearest
		// non-virtual ancestor; elements that are not EventVisitors contribute no definitions.
		if (element instanceof VirtualActivity) {
			Activity activity = ((VirtualActivity)element).getParentActivity();
			return getEventVisitor(activity);
		}
		if (element instanceof EventVisitor) {
			return (EventVisitor) element;
		}
		return null;
	}

	private List<EventDefinition> getEventDefinitions(EventVisitor visitor, EngineEvent engineEvent) {
		// Copied into a new list so appending initial or finished events leaves the list returned
		// by getEvents untouched.
		List<EventDefinition> defs = new ArrayList<EventDefinition>();
		defs.addAll(visitor.getEvents());
		if (visitor instanceof ProcessDefinition) {
			ProcessDefinition processDefinition = (ProcessDefinition) visitor;
			if (engineEvent instanceof ProcessStartEvent) {
				if(processDefinition.getInitial() != null){
					defs.addAll(processDefinition.getInitial().getEvents());
				}
			} else if (engineEvent instanceof ProcessEndEvent) {
				if(processDefinition.getFinished() != null){
					defs.addAll(processDefinition.getFinished().getEvents());
				}
			}
		}
		return defs;
	}
		
	/**
	 * 是否可以响应事件定义，非开始类型且有触发器的事件也可以响应
	 * @param event
	 * @return
	 */
	private boolean canTrigger(EventDefinition event, List<String> eventTypes) {
		// A definition qualifies when its type is among the supported types, or otherwise when its
		// registered type is not a BPMN start type and has a trigger, so such definitions are kept
		// even when no provider accepted the element.
		if (eventTypes.contains(event.getType())) {
			return true;
		}
		EventType eventType = EventTypeManager.getInstance().getType(event.getType());
		if (eventType != null && !"start".equals(eventType.getBpmnType()) && eventType.getTrigger() != null) {
			return true;
		}
		return false;
	}

	/**
	 * 获取强制监听器
	 * @param modelName
	 * @param eventTypes
	 * @return
	 */
	private List<InternalListener> getEnforceListeners(String modelName, List<String> eventTypes) {
		List<InternalListener> listeners = new ArrayList<InternalListener>();
		for (String eventType : eventTypes) {
			// Enforced listeners come from the registry per event type and model, independent of
			// the element's definitions; a listener type listed under several event types is
			// wrapped once for each.
			List<EventListenerType> listenerTypes = EventListenerTypeManager.getInstance().getEnforceTypes(eventType, modelName);
			for (EventListenerType listenerType : listenerTypes) {
				listeners.add(new InternalListener(listenerType));
			}
		}
		return listeners;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setProcessServiceManager(ProcessServiceManager serviceManager) {
		this.processServiceManager = serviceManager;
	}

}
