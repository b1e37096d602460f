/*
 * Adds no members; node and task binding come entirely from LbpmHandlerBinder.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

public class LbpmHandlerAdditionSignBinder extends LbpmHandlerBinder {

}
