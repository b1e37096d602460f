/*
 * Builds the form fields that submit one main workflow operation plus any extra operations.
 * transform puts the main operation as a JSON object under one key. Only when extras were added
 * does it put a second key holding a string-encoded JSON array of them. The main object carries
 * task and process ids, activity type, operation type, and a string-encoded parameter object of
 * notification settings, audit note and data entries.
 */
package com.selnotix.kmss.sys.lbpmservice.api;

import com.selnotix.kmss.sys.lbpm.engine.api.NodeInstanceHolder;
import com.selnotix.kmss.sys.lbpm.engine.api.WorkitemHolder;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.util.CollectionUtils;

public class ApproveParameter extends AbstractApproveParameter {

	private String notifyType;

	private boolean notifyOnFinish;

	private String auditNote;

	/**
	 * Only addAdditionParameter fills this list, and it drops nulls.
	 */
	private List<AdditionsApproveParameter> additionParameters = new ArrayList<>();

	public ApproveParameter(WorkitemHolder workitemHolder, String operationType) {
		super(workitemHolder, operationType);
	}

	public ApproveParameter(NodeInstanceHolder nodeInstanceHolder, String operationType) {
		super(nodeInstanceHolder, operationType);
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public boolean getNotifyOnFinish() {
		return notifyOnFinish;
	}

	public void setNotifyOnFinish(boolean notifyOnFinish) {
		this.notifyOnFinish = notifyOnFinish;
	}

	public String getAuditNote() {
		return auditNote;
	}

	public void setAuditNote(String auditNote) {
		this.auditNote = auditNote;
	}

	public void addAdditionParameter(AdditionsApproveParameter parameter) {
		if (parameter != null) {
			additionParameters.add(parameter);
		}
	}

	@Override
	public JSONObject transform() {
		JSONObject result = new JSONObject();
		result.put("sysWfBusinessForm.fdParameterJson", convertMainOperation());
		// With no extras the key is left out, but if every extra has no data the key still holds
		// an empty array, "[]".
		if (!additionParameters.isEmpty()) {
			JSONArray additions = new JSONArray();
			for (AdditionsApproveParameter parameter : additionParameters) {
				JSONObject addition = parameter.transform();
				if (addition != null) {
					additions.add(addition);
				}
			}
			result.put("sysWfBusinessForm.fdAdditionsParameterJson", additions.toString());
			return result;
		}
		return result;
	}

	private JSONObject convertMainOperation() {
		JSONObject result = new JSONObject();
		Task task = getCurrentTask();
		result.put("taskId", task.getFdId());
		result.put("processId", task.getFdProcessInstanceId());
		result.put("activityType", task.getFdActivityType());
		result.put("operationType", opType.getType());
		// 参数
		JSONObject parameter = new JSONObject();
		parameter.put("notifyType", notifyType == null ? "todo" : notifyType);
		parameter.put("notifyOnFinish", notifyOnFinish);
		parameter.put("auditNote", auditNote == null ? "" : auditNote);
		if (getData() != null) {
			Map<String, Object> datas = getData().transform();
			if (!CollectionUtils.isEmpty(datas)) {
				// Data entries are written after the defaults, so a data key such as "auditNote"
				// replaces the value set above.
				for (Map.Entry<String, Object> dataParameter : datas.entrySet()) {
					parameter.put(dataParameter.getKey(), dataParameter.getValue());
				}
			}
		}
		// The parameter object is stored as a JSON string rather than a nested object.
		result.put("param", parameter.toString());
		return result;
	}
}
