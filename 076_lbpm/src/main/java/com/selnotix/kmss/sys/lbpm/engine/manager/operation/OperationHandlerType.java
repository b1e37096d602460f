/*
 * String constants naming the handler roles an operation can target: drafter, handler, history
 * handler, admin, system and branch admin.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

public interface OperationHandlerType {

	public static final String HANDLERTYPE_DRAFTER = "drafter";
	public static final String HANDLERTYPE_HANDLER = "handler";
	public static final String HANDLERTYPE_HISTORY_HANDLER = "historyhandler";
	public static final String HANDLERTYPE_ADMIN = "admin";
	public static final String HANDLERTYPE_SYSTEM = "system";
	public static final String HANDLERTYPE_BRANCHADMIN = "branchadmin";
}
