/*
 * Dispatches an event to callbacks, routing them through the listeners registered for the event's
 * class. initListeners runs once: it collects the IEventListener beans, maps each event class name
 * they declare to its listeners, and keeps those classes sorted with subtypes first. attatchEvent
 * resolves the event to the first registered class it is assignable to. For each listener and each
 * callback it then hands an executor to listener.execute, or runs the executor directly when no
 * listener is registered. Asynchronous callbacks run on a shared cached thread pool, which logs
 * their failures. The other callbacks wrap a failure in EventExecuteFailureException and rethrow
 * it from run.
 */
package com.selnotix.kmss.framework.spring.event;

import com.selnotix.kmss.framework.spring.event.interfaces.IEventAsyncCallBack;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventExecutor;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventListener;
import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.ApplicationEvent;

/**
 * 默认的事件注册类，实现了IEventMulticaster接口
 * 
 */
public class DefaultEventMulticaster extends AbstractAnnotationEventMulticaster implements IEventMulticaster {
    private static final Log logger = LogFactory.getLog(DefaultEventMulticaster.class);
	private final ExecutorService executorService;
	/**
	 * Registered event classes, subtypes first. They are filled once by initListeners and
	 * scanned in order by transformedEventName.
	 */
	private final Collection<Class<? extends ApplicationEvent>> supportEvents = new ArrayList<Class<? extends ApplicationEvent>>();
	/**
	 * The keys are the class names from each listener's getEventClasses, and each list holds a
	 * given listener at most once.
	 */
	private final Map<String, Collection<IEventListener>> listenerMap = new HashMap<String, Collection<IEventListener>>();
	/**
	 * Set to true only after the map and supportEvents are filled, and from then on initListeners
	 * returns at once.
	 */
	private boolean isInitialize = false;

	public DefaultEventMulticaster() {
		super();
		// A cached pool gives each async callback an idle thread or a new one, with no upper bound
		// on the number of threads.
		executorService = Executors.newCachedThreadPool(new NamedThreadFactory("EkpEventThread"));
	}
	
	public DefaultEventMulticaster(ListableBeanFactory factory)
			throws BeansException {
		this();
		// This constructor builds the map immediately, while the no-arg constructor leaves it
		// empty until initListeners is called.
		initListeners(factory);
	}
	
	/**
	 * 判断是否已经初始化过
	 */
	public boolean isInitialize(){
		return isInitialize;
	}

	/**
	 * 初始化所有处理类
	 * @throws BeansException
	 */
	public void initListeners(ListableBeanFactory factory)
		throws BeansException {
		if(isInitialize){
			return;
		}
		Collection<IEventListener> listeners = getListeners(factory);
		// addListeners is an empty hook in this class and runs before the map is built.
		addListeners(listeners);

		List<Class<? extends ApplicationEvent>> eventClasses = new ArrayList<Class<? extends ApplicationEvent>>();
		for(IEventListener listener:listeners){
            updateListenerMap(listener,eventClasses);
        }
		// Subtypes first means an event maps to the most specific registered class it is
		// assignable to.
		Collections.sort(eventClasses, new ClassOrderComparator());

        supportEvents.addAll(eventClasses);
        isInitialize = true;
	}
	
	/**
	 * 初始化所有实现了IEventListener接口的数据
	 */
	@Deprecated
	private Collection<IEventListener> getListeners(ListableBeanFactory factory){
		Collection<IEventListener> rtnListeners = new ArrayList<IEventListener>();
		
		// includeNonSingletons true also returns prototype beans, and allowEagerInit false avoids
		// initialising factory beans just to learn their type.
		Collection<?> listeners = factory.getBeansOfType(IEventListener.class, true, false).values();
		Iterator<?> it = listeners.iterator();
		while(it.hasNext()){
			rtnListeners.add((IEventListener)it.next());
		}
		
		return rtnListeners;
	}
	
	protected void addListeners(Collection<IEventListener> listeners){}
	
	/**
	 * 更新处理事件映射的监听器
	 */
	private void updateListenerMap(IEventListener listener,Collection<Class<? extends ApplicationEvent>> eventClasses){
		Collection<Class<? extends ApplicationEvent>> classesToUse = listener.getEventClasses();

		// A listener whose event classes are null gets no map entry and never receives events.
		if(classesToUse == null){
			return;
		}		
		
        for (Class<? extends ApplicationEvent> clazz : classesToUse) {
        	Collection<IEventListener> list = listenerMap.get(clazz.getName());
        	if (list == null) {
	        	list = new ArrayList<IEventListener>();
	        	listenerMap.put(clazz.getName(), list);
        	}
        	
        	// The listener list and eventClasses are both deduplicated, so a class declared by two
        	// listeners appears once in supportEvents.
        	if(!list.contains(listener)){
        		list.add(listener);
        	}
        	
        	if(!eventClasses.contains(clazz)){
        		eventClasses.add(clazz);
        	}
        }
	}
	
	/**
	 * 运用订阅者模式绑定事件和回调函数
	 * @param event 事件类型
	 * @param callback 事件处理的回调函数
	 */
	@Override
	public void attatchEvent(ApplicationEvent event, IEventCallBack callback) {
		Collection<IEventCallBack> callbacks = new ArrayList<IEventCallBack>();
		callbacks.add(callback);
		attatchEvent(event, callbacks);
	}
	
	/**
	 * 运用订阅者模式绑定事件和回调函数
	 * @param appEvent 事件类型
	 * @param callbacks 事件处理的回调函数对象集合
	 */
	@Override
	public void attatchEvent(ApplicationEvent appEvent, Collection<IEventCallBack> callbacks) {
		// Example: Base and Sub (Sub extends Base) are registered and sorted as Sub, Base. A Sub
		// event, or an event of a subclass of Sub, resolves to Sub's name. An unrelated event
		// falls back to its own class name, which has no map entry.
		String eventName = transformedEventName(appEvent);

		Collection<IEventListener> listeners = listenerMap.get(eventName);
		// With no listener, each callback's executor runs right here, so a synchronous failure
		// propagates to the caller.
		if(listeners == null){
			for(IEventCallBack callback:callbacks){
				doEvent(appEvent, callback);
			}
		}else{
			// Each callback is handed to every listener, so with two listeners the same callback
			// is passed over twice.
			for(IEventListener listener:listeners){
				for(IEventCallBack callback:callbacks){
					doEvent(listener,appEvent, callback);
				}
			}
		}
	}
	
	@Override
	public void attatchEvent(ApplicationEvent event, Object annotationBean) {
		// The annotated methods are collected anew on every call, with no caching.
		attatchEvent(event,getCallBacksOfAnnotation(event, annotationBean));
	}

	/**
	 * 通过事件的Class获取对应的类定名称
	 */
	private String transformedEventName(ApplicationEvent event){
		// supportEvents is scanned in sorted order, so the most specific registered class is tried
		// first.
		for(Class<? extends ApplicationEvent> clazz:supportEvents){
			if(clazz.isAssignableFrom(event.getClass())){
				return clazz.getName();
			}
		}
		
		return event.getClass().getName();
	}
	
	/**
	 * 执行指定的回调函数
	 * @param appEvent 事件对象
	 * @param callBack 回调函数
	 */
	private void doEvent(ApplicationEvent appEvent,IEventCallBack callBack){
		doEvent(null,appEvent,callBack);
	}

	/**
	 * 执行指定的回调函数
	 * @param listener 处理类
	 * @param appEvent 事件对象
	 * @param callBack 回调函数
	 */
	private void doEvent(IEventListener listener,ApplicationEvent appEvent,IEventCallBack callBack){
		IEventExecutor executor = getEventExecutor(appEvent, callBack);

		if(listener == null){
			executor.run();
		}else{
			// The executor is passed to the listener's execute rather than run here.
			listener.execute(executor);
		}
	}

	/**
	 * 获取事件执行类
	 */
	private IEventExecutor getEventExecutor(ApplicationEvent appEvent,IEventCallBack callBack){
		// Only IEventAsyncCallBack instances get the pool-backed executor, and all other callbacks
		// execute in the calling thread.
		if(callBack instanceof IEventAsyncCallBack){
			return new SyncEventExecutor(executorService, appEvent, callBack);
		}else{
			return new GenericEventExecutor(appEvent, callBack);
		}		
	}
	
	/**
	 * 基本的事件执行类，需要实现同步或异步的功能时继承之并复写相应的方法.
	 *
	 */
	private class GenericEventExecutor implements IEventExecutor{
		protected final EventRunnable runnable;
		
		public GenericEventExecutor(ApplicationEvent event,IEventCallBack callback){
			this.runnable = new EventRunnable(event, callback);
		}

		@Override
		public final ApplicationEvent getEvent(){
			return this.runnable.event;
		}

		protected void doRun(){
			this.runnable.run();
		}
		
		@Override
		public void run(){
			doRun();
			
			// Rethrows the failure recorded by EventRunnable, so an error in a synchronous
			// callback reaches whoever called run.
			if(this.runnable.exception != null){
				throw this.runnable.exception;
			}
		}
	}
	
	/**
	 * 异步执行类，将事件提交到线程池中执行
	 *
	 */
	private class SyncEventExecutor extends GenericEventExecutor{
		private final ExecutorService pool;

		public SyncEventExecutor(ExecutorService pool,ApplicationEvent event, IEventCallBack callback) {
			super(event, callback);
			this.pool = pool;
		}
		
		@Override
		protected void doRun(){
			// doRun returns once the task is submitted, and the callback runs later on a pool
			// thread that logs any failure instead of throwing it.
			this.pool.submit(new Runnable() {
				@Override
				public void run() {
					runnable.run();
					if(runnable.exception != null){
						logger.error(runnable.exception.getMessage(), runnable.exception);
					}
				}
			});
		}
	}

	/**
	 * 事件执行类
	 *
	 */
	private class EventRunnable implements Runnable {
		private final IEventCallBack callback;
		private final ApplicationEvent event;
		/**
		 * Set when the callback throws, and null means the callback succeeded or has not run yet.
		 */
		private EventExecuteFailureException exception = null;

		public EventRunnable(ApplicationEvent event, IEventCallBack callback) {
			this.event = event;
			this.callback = callback;
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			try {
				this.callback.execute(this.event);
			} catch (Throwable ex) {
				// Any Throwable, Errors included, is captured here instead of propagating out of
				// run.
				this.exception = new EventExecuteFailureException("处理事件："
                        + this.event + "时，执行回调函数'" + this.callback + "'出错", ex);
			} finally {
                // The elapsed time is computed and logged only when trace logging is on, and it is
                // measured whether or not the callback failed.
                if(logger.isTraceEnabled()){
                    long time = System.currentTimeMillis() - start;
                    logger.trace("处理事件："
                            + this.event + "时，执行回调函数'" + this.callback + "'，耗时:'" + time + "'毫秒");
                }
			}
		}
	}
}
