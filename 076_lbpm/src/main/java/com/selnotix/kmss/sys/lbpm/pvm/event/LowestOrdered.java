/*
 * Marker subtype of Ordered that adds no members.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

public interface LowestOrdered extends Ordered {
}
