package com.selnotix.kmss.sys.lbpmservice.operation.handler;

/**
 * 驳回
 */
public class LbpmHandlerRefuseBehaviour extends LbpmHandlerSuperRefuseBehaviour {

}
