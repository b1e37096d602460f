/*
 * Singleton registry of start-event listener types: appended types go into one map, and selection
 * queries read that same map through helper methods inherited from the base manager.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartEventListenerTypeManager extends AbstractListenerTypeManager<StartEventListenerType> {

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static final StartEventListenerTypeManager instance = new StartEventListenerTypeManager();
	
	public static StartEventListenerTypeManager getInstance() {
		return instance;
	}
	
	private final Map<String, List<StartEventListenerType>> commonTypes;
	
	private StartEventListenerTypeManager() {
		commonTypes = new HashMap<String, List<StartEventListenerType>>();
	}

	@Override
	protected void appendType(StartEventListenerType type) {
		appendType(type, commonTypes);
	}

	@Override
	public List<StartEventListenerType> getTypesForSelect(String eventType, String modelName) {
		return getTypes(eventType, modelName, commonTypes);
	}

}
