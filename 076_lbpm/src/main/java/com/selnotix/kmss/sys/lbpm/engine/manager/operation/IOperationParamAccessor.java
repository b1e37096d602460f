/*
 * Builds an operation's parameters as a JSON object from an OperationParamContext.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import net.sf.json.JSONObject;

public interface IOperationParamAccessor {

	JSONObject getParams(OperationParamContext context);
}
