/*
 * Loads the event extension point through the chain and registers each extension by its name
 * attribute. An extension can become an event type, a listener type, or a start-event (template)
 * listener type in the shared singleton managers. Extensions with any other name are skipped.
 * EventTypeManager binds relations only after every extension from this load has been added.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * 用于加载事件信息及插件的拦截器类
 * 
 */
public class EventPluginLoader implements ILoadPointInterceptor {
	private static final String NODE_POINT = "com.selnotix.kmss.lbpm.engine.node";
	
	@Override
    public IExtensionPoint doLoad(IExtensionPointDefinition definition, ILoadPointChain chain) throws Exception {
		Plugin.getExtensionPoint(NODE_POINT);
		IExtensionPoint point = chain.doLoad(definition);
		IExtension[] extensions = point.getExtensions();
		for(IExtension extension : extensions){
			String itemName = extension.getAttribute("name");
			if("listener".equals(itemName)){
				addListenerType(extension, point);
			}else if("templateListener".equals(itemName)){
				addTemplateListenerType(extension, point);
			}else if("event".equals(itemName)){
				addEventType(extension, point);
			}
		}
		// Called after the loop so that it sees every type registered in this load.
		EventTypeManager.getInstance().bindRelation();
		return null;
	}

	private void addEventType(IExtension event,IExtensionPoint point) {
		// The event type code, message key and the extension's model name identify the type; the
		// remaining settings come from parameters.
		EventType type = new EventType(getValue(event, "type", point), Plugin.getParamValueString(event, "messageKey"),event.getModel());
		type.setProvider((IEventProvider) Plugin.getParamValue(event, "provider", point));
		type.setMonitors(getMonitors(event));
		type.setTrigger((IEventTrigger) Plugin.getParamValue(event, "trigger", point));
		type.setBpmnType(getValue(event, "bpmnType", point));
		type.setConditionJsp(getValue(event, "conditionJsp", point));
		type.setDisplay((Boolean) Plugin.getParamValue(event, "display", point));
		type.setDescription(getValue(event, "description", point));
		EventTypeManager.getInstance().addType(type);
	}

	/**
	 * Splits on semicolons and trims whitespace around each one, so "a ; b;c" gives [a, b, c], but
	 * outer spaces stay: " a;b " gives [" a", "b "]. An empty value gives a new empty ArrayList;
	 * otherwise the list from Arrays.asList is fixed-size.
	 */
	private Collection<String> getMonitors(IExtension event) {
		String monitors = Plugin.getParamValueString(event, "monitors");
		if(StringUtil.isNull(monitors)){
			return new ArrayList<String>();
		}
		return Arrays.asList(monitors.split("\\s*[;]\\s*"));
	}

	private void addListenerType(IExtension listener,IExtensionPoint point) {
		String name = Plugin.getParamValueString(listener, "messageKey");
		Collection<String> eventTypes = Plugin.getParamValues(listener, "eventTypes", point);
		EventListenerType type = new EventListenerType(getValue(listener, "unid", point), name, listener.getModel());
		type.setEventTypes(eventTypes);
		type.setListener((IEventListener) Plugin.getParamValue(listener, "listener", point));
		type.setConditionJsp(getValue(listener, "conditionJsp", point));
		// The enforce flag decides whether EventListenerTypeManager lists this type for selection
		// or keeps it only among the enforced types.
		type.setEnforce((Boolean) Plugin.getParamValue(listener, "enforce", point));
		type.setDescription(getValue(listener, "description", point));
		EventListenerTypeManager.getInstance().addType(type);
	}
	
	/**
	 * Template listeners go to the start-event registry, which EventDataProvider uses for events
	 * whose BPMN type is start; they carry no enforce flag.
	 */
	private void addTemplateListenerType(IExtension listener,IExtensionPoint point) {
		String name = Plugin.getParamValueString(listener, "messageKey");
		Collection<String> eventTypes = Plugin.getParamValues(listener, "eventTypes", point);
		StartEventListenerType type = new StartEventListenerType(getValue(listener, "unid", point), name,listener.getModel());
		type.setEventTypes(eventTypes);
		type.setListener((IStartEventListener) Plugin.getParamValue(listener, "listener", point));
		type.setConditionJsp(getValue(listener, "conditionJsp", point));
		type.setDescription(getValue(listener, "description", point));
		StartEventListenerTypeManager.getInstance().addType(type);
	}
	
	/**
	 * The parameter value is cast, so it must resolve to a String or null.
	 */
	private String getValue(IExtension extension,String paramName,IExtensionPoint point){
		return (String) Plugin.getParamValue(extension, paramName, point);
	}
}
