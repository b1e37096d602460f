package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.pvm.event.Ordered;

/**
 * 引擎内部使用的排序标记接口。
 */
public interface InternalPriorityOrdered extends Ordered {

}
