/*
 * Handles the drafter abandoning a document on top of AbstractAbandonBehaviour. A global setting
 * is checked before the base check. It supplies the opinion texts, as a language JSON when
 * multi-language support is on, and a notify message keyed by the abandon operation name. It fires
 * LbpmDrafterAbandonEvent and removes the current user from the notify recipients.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.operation.AbstractAbandonBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/*
 * 起草人废弃操作处理
 *
 *
 */
public class LbpmDrafterAbandonBehaviour extends AbstractAbandonBehaviour {


	@Override
	public void fireOperationEvent(TaskExecutionContext context,
			OperationParameters parameters) {

		context.fire(new LbpmDrafterAbandonEvent(parameters));

	}

	@Override
	protected boolean checkOperationInfo(OperationCheckerParameters checkParam) {
		try {
			LbpmSetting lbpmSetting = new LbpmSetting();
			// Only a setting of "false" blocks the operation; any other value, or an exception
			// while reading it, which is only printed, falls through to the base check.
			if ("false".equals(lbpmSetting.getIsCanDrafterAbandon())) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.checkOperationInfo(checkParam);
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		//起草人废弃
		return "{0}-{1}%%sys-lbpmservice-operation-drafter:lbpmProcess.processor.identity.draft;sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.abandon";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		// The order is: the language JSON first, then a custom operation name, then the default
		// resource key.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return getActionInfoForOpinion4Lang(context, parameters);
		}
		String operationName = getOperationName(parameters);
		if (StringUtil.isNotNull(operationName)) {
			return operationName;
		}
		return "sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.abandon";
	}

	protected String getActionInfoForOpinion4Lang(TaskExecutionContext context, OperationParameters parameters) {
		JSONObject opr = new JSONObject();
		opr.accumulate("type", "opr");
		opr.accumulate("value", parameters.getOperationType());
		// 国际化自定义操作名称
		String operationName = getOperationName(parameters);
		// The result looks like {"type":"opr","value":<operation type>,"def":<custom name>};
		// without a custom name, the default key is returned instead of the JSON.
		opr.accumulate("def", operationName);
		if (StringUtil.isNotNull(operationName)) {
			return opr.toString();
		}
		return "sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.abandon";
	}

	@Override
    protected NotifyMessageKey getNotifyMessageKey(TaskExecutionContext context) {
        NotifyMessageKey messageKey = new NotifyMessageKey();
        messageKey.setMsgKey("sys-lbpmservice-operation-drafter:lbpmProcess.drafter.default.notify.currhandler");
        // The oprName placeholder gets the default localized abandon name plus per-language names
        // from the node definition for this operation type.
        messageKey.addReplaceParameter("oprName",
                new NotifyTextHolder(ResourceUtil.getString("lbpmOperations.fdOperType.draft.abandon","sys-lbpmservice-operation-drafter"),
                        LbpmLangUtil.getOprNameLangJsonArray(context.getNodeDefinition(), operationType.getType())));
        return messageKey;
    }

	/**
	 * 废弃时，把当前操作人从通知人中移除
	 */
	@Override
	protected List<SysOrgElement> getNotifyElements(
			List<SysOrgElement> elements) {
		// Recipients are matched to the current user by id; order is kept and the input list is
		// not modified.
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		String userId = UserUtil.getUser().getFdId();
		for (SysOrgElement element : elements) {
			if (!element.getFdId().equals(userId)) {
				targets.add(element);
			}
		}

		return targets;
	}

}
