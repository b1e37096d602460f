/*
 * Marker subtype of Ordered, adding no members of its own.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

public interface PriorityOrdered extends Ordered {
}
