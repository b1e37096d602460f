package com.selnotix.kmss.sys.lbpmservice.operation.handler;

/**
 * 驳回操作行为绑定器。
 */
public class LbpmHandlerRefuseBinder extends LbpmHandlerBinder {
	
}
