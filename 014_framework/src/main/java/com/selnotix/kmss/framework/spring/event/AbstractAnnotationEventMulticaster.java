/*
 * Turns the public methods of a bean into callbacks for one event, keeping those that carry
 * EventCallBack naming the event's class or a supertype of it and that take one ApplicationEvent
 * parameter. getCallBacksOfAnnotation collects the matching methods and wraps each one in an
 * IEventCallBack. It uses an IEventAsyncCallBack instead when the annotation's asynchronous flag
 * is set. Each callback invokes its method reflectively on the bean, passing the event.
 */
package com.selnotix.kmss.framework.spring.event;

import com.selnotix.kmss.framework.spring.event.interfaces.EventCallBack;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventAsyncCallBack;
import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.context.ApplicationEvent;

/**
 * 基于注解的事件注册类集合,主要用于初始化标注过注解的事件回调
 **/
public abstract class AbstractAnnotationEventMulticaster {


    protected Collection<IEventCallBack> getCallBacksOfAnnotation (ApplicationEvent event,final Object bean){
        Collection<IEventCallBack> callbacks = new ArrayList<IEventCallBack>();

        // The methods come back in a HashSet, so the callbacks have no fixed order.
        Set<Method> methods = getCallBackMethods(event,bean);
        for(final Method method:methods){
            callbacks.add(getAnnotationCallBack(bean,method));
        }

        return callbacks;
    }

    /**
     * 查找满足条件的注解标注的方法
     **/
    private Set<Method> getCallBackMethods(ApplicationEvent event,Object bean){
        Set<Method> methodSet = new HashSet<Method>();

        // getMethods returns only public methods, inherited ones included, so non-public annotated
        // methods are never picked up.
        Method[] methods = bean.getClass().getMethods();
        for(Method method:methods){
            if(isCallBackAnnotation(method,event) && isCallBackMethod(method)){
                methodSet.add(method);
            }
        }

        return methodSet;
    }

    /**
     * 判定方法是否是被注解,并且是需要处理的事件
     **/
    private boolean isCallBackAnnotation(Method method,ApplicationEvent event){
        if(!method.isAnnotationPresent(EventCallBack.class)){
            return false;
        }

        Class<? extends ApplicationEvent>[] evts = method.getAnnotation(EventCallBack.class).events();
        for(Class<? extends ApplicationEvent> evt:evts){
            // Matches when a declared class is the event's own class or a supertype of it. A method
            // declaring only a subclass of the event's class does not match.
            if(evt.isAssignableFrom(event.getClass())){
                return true;
            }
        }

        return false;
    }

    private boolean isCallBackMethod(Method method){
        String defaultName = ApplicationEvent.class.getName();
        Class[] classes = method.getParameterTypes();
        // The parameter is compared by class name and must be exactly ApplicationEvent, so a
        // method taking a subclass such as PluginWraperEvent is rejected even when its annotation
        // matches.
        if(classes.length == 1 && defaultName.equals(classes[0].getName())){
            return true;
        }

        return false;
    }

    private IEventCallBack getAnnotationCallBack(final Object bean,final Method method){
        IEventCallBack rtnCallBack = null;
        // The callback's type carries the asynchronous flag, and the multicaster's executor choice
        // later depends on that type.
        if(method.getAnnotation(EventCallBack.class).asynchronous()){
            rtnCallBack = new IEventAsyncCallBack() {

                @Override
                public void execute(ApplicationEvent event) throws Throwable {
                    // If the target method throws, invoke wraps the exception in
                    // InvocationTargetException, and the executor's Throwable catch then handles
                    // it.
                    method.invoke(bean, event);
                }
            };
        }else{
            rtnCallBack = new IEventCallBack() {

                @Override
                public void execute(ApplicationEvent event) throws Throwable {
                    method.invoke(bean, event);
                }
            };
        }

        return rtnCallBack;
    }

}
