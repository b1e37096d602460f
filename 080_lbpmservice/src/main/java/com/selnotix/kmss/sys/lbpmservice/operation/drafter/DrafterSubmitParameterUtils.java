package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModelAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.util.SysLbpmUtil;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSONObject;

/**
 * 设置起草提交参数：a document that is saved into its flow without operation parameters of its
 * own is submitted through the drafter_submit operation on the draft workitem of its process.
 * Parameters already present (set by the page or by the caller) are kept.
 */
public abstract class DrafterSubmitParameterUtils {

	public static final String OPERATION_TYPE = "drafter_submit";

	public static final String ACTIVITY_TYPE = "draftWorkitem";

	public static void setParameter(AccessManager accessManager, ISysLbpmMainFormAdapter form) {
		setParameter(accessManager, SysLbpmUtil.getSysWfBusinessForm(form), form.getFdId());
	}

	public static void setParameter(AccessManager accessManager, ISysLbpmMainModelAdapter model) {
		setParameter(accessManager, SysLbpmUtil.getSysWfBusinessModel(model), model.getFdId());
	}

	public static void setParameter(AbstractExecutionContext context, ISysLbpmMainFormAdapter form) {
		setParameter(context.getAccessManager(), form);
	}

	private static void setParameter(AccessManager accessManager, LbpmProcessForm processForm,
			String mainId) {
		if (processForm == null || StringUtil.isNotNull(processForm.getFdParameterJson())) {
			return;
		}
		// 流程ID与主文档ID相同
		String processId = StringUtil.isNotNull(processForm.getFdProcessId())
				? processForm.getFdProcessId() : mainId;
		if (StringUtil.isNull(processId)) {
			return;
		}
		LbpmProcess process = accessManager.get(LbpmProcess.class, processId, true);
		if (process == null || process.getFdWorkitems() == null) {
			return;
		}
		for (LbpmWorkitem workitem : process.getFdWorkitems()) {
			if (ACTIVITY_TYPE.equals(workitem.getFdActivityType())) {
				JSONObject json = new JSONObject();
				json.put("processId", processId);
				json.put("taskId", workitem.getFdId());
				json.put("activityType", ACTIVITY_TYPE);
				json.put("operationType", OPERATION_TYPE);
				json.put("param", new JSONObject());
				processForm.setFdParameterJson(json.toString());
				return;
			}
		}
	}
}
