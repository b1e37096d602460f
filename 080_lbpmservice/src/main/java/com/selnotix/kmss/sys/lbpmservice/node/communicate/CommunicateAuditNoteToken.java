/*
 * Finds or creates the token that groups the hidden audit notes of a communicate. The token is
 * read from the workitem's temp data under COMMUNICATE_TOKEN, falling back to that workitem's
 * stored instance parameter. Creating a token also writes it back into the operation parameter
 * JSON, so later reads find the same value.
 */
package com.selnotix.kmss.sys.lbpmservice.node.communicate;

import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.util.IDGenerator;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommunicateAuditNoteToken {

	protected static final Logger logger = LoggerFactory.getLogger(CommunicateAuditNoteToken.class);

	protected static final String COMMUNICATE_TOKEN="CommunicateANT";

	public static String getHiddenAuditNoteToken(LbpmWorkitem workitem,ExecutionParameters params) {
		// Temp data is checked first, so a token set earlier in the same execution is found before
		// it has been stored as a parameter.
		String token = (String) workitem.getTempData().get(COMMUNICATE_TOKEN);
		if (token != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("---temp数据获得token--" + token);
			}
			return token;
		}
		token = params.getProcessParameters().getInstanceParamValue(workitem, COMMUNICATE_TOKEN);
		if (token != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("---工作项参数获得token--" + token);
			}
			return token;
		}
		return null;
	}

	public static String createHiddenAuditNoteToken(TaskExecutionContext context,OperationParameters parameters,JSONObject param) {
		// Only an explicit true isHiddenNote creates or reuses a token. An absent or false value
		// falls back to the lookup, which may return null.
		Boolean hiddenNote=(Boolean) param.get("isHiddenNote");
		if (hiddenNote!=null&&hiddenNote) {
			String token=null;
			if (param.has("isHiddenNoteToken")) {
				token=param.getString("isHiddenNoteToken");
				if (logger.isDebugEnabled()) {
					logger.debug("---获取到旧token---"+token);
				}
			}else {
				// The new id is written into the JSON and into the parameter string, so a repeat
				// of this call reuses it instead of generating another.
				token = IDGenerator.generateID();
				param.put("isHiddenNoteToken", token);
				parameters.setParameter(param.toString());
				if (logger.isDebugEnabled()) {
					logger.debug("---生成token---"+token);
				}
			}
			// Placing the token in temp data lets getHiddenAuditNoteToken return it for this
			// workitem.
			context.getWorkitem().getTempData().put(COMMUNICATE_TOKEN, token);
			return token;
		}else {
			return getHiddenAuditNoteToken(context.getWorkitem(), context.getExecuteParameters());
		}
	}
}
