/*
 * Holds the single, eagerly created registry of event listener types, split by the enforce flag.
 * Non-enforced types go into the selectable lists and an id lookup map. Enforced ones go only into
 * their own lists, reached through getEnforceTypes.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventListenerTypeManager extends AbstractListenerTypeManager<EventListenerType>{

	private static final EventListenerTypeManager instance = new EventListenerTypeManager();
	
	public static EventListenerTypeManager getInstance(){
		return instance;
	}
	
	private EventListenerTypeManager() {
	}
	
	private final Map<String,EventListenerType> types = new HashMap<String, EventListenerType>();
	
	private final Map<String,List<EventListenerType>> commonTypes = new HashMap<String, List<EventListenerType>>();
	
	private final Map<String,List<EventListenerType>> enforceTypes = new HashMap<String, List<EventListenerType>>();
	
	@Override
	protected void appendType(EventListenerType type) {
		if(type.isEnforce()){
			appendType(type,enforceTypes);
		}else{
			appendType(type, commonTypes);
			// A later non-enforced type with the same type id replaces the earlier one in this
			// lookup; enforced types are never found here.
			types.put(type.getType(), type);
		}
	}

	@Override
	public List<EventListenerType> getTypesForSelect(String eventType,String modelName) {
		return getTypes(eventType, modelName,commonTypes);
	}
	
	public EventListenerType getNonEnforceType(String type) {
		return types.get(type);
	}
	
	public List<EventListenerType> getEnforceTypes(String type,String modelName){
		return getTypes(type, modelName,enforceTypes);
	}


}
