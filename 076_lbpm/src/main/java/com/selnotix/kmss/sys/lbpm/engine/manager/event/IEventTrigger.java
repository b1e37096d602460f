/*
 * Marker type for triggers; EventType holds one, and subtypes add the actual test.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

public interface IEventTrigger {

}
