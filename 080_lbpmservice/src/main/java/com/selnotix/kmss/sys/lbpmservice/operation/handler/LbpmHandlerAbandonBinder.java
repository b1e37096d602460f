/*
 * Abandon binder that inherits every binding rule from LbpmHandlerBinder unchanged.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

public class LbpmHandlerAbandonBinder extends LbpmHandlerBinder {
}
