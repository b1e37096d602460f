package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.pvm.event.Ordered;

/**
 * 和{@link InternalPriorityOrdered}逻辑一致。
 */
public interface InternalLowestOrdered extends Ordered {

}
