/*
 * Marker type for event context handed to listeners; it declares no methods.
 */
package com.selnotix.kmss.sys.lbpm.pvm.context;

public interface Parameters {
	/*
	 * 事件流程所需的上下文(activityId,processId)， 监听器可以拿到这个参数知道在哪个执行过程中执行
	 */
}
