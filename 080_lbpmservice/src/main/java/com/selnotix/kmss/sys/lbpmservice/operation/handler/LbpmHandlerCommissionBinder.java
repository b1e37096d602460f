package com.selnotix.kmss.sys.lbpmservice.operation.handler;

/**
 * 转办操作内部支撑类
 * 
 * 
 */
public class LbpmHandlerCommissionBinder extends LbpmHandlerBinder {
}
