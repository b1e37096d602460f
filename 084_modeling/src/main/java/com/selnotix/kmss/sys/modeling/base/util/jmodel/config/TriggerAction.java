/*
 * Parses a trigger action's JSON string into one bean holding its conditions, targets, detail
 * parameters, two Flow settings, a message and rule data. toTriggetAction fills each field only
 * when its key is present, so absent keys leave that field null. List and bean keys are converted
 * with json-lib's toCollection and toBean, while behaviorRule and msgArray stay as raw JSON and
 * detailRule stays a string.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class TriggerAction {
	
	/**
	 * where and target share the WhereTarget element type but are filled from separate JSON keys.
	 */
	private List<WhereTarget> where;
	private List<WhereTarget> target;
	private List<DetailParameter> detail;
	private Flow flow;
	private Flow noflow;
	private Message msg;
	private JSONObject behaviorRule;
	private String detailRule;
	private JSONArray msgArray;

	public List<WhereTarget> getWhere() {
		return where;
	}

	public void setWhere(List<WhereTarget> where) {
		this.where = where;
	}

	public List<WhereTarget> getTarget() {
		return target;
	}

	public void setTarget(List<WhereTarget> target) {
		this.target = target;
	}
	
	public List<DetailParameter> getDetail() {
		return detail;
	}

	public void setDetail(List<DetailParameter> detail) {
		this.detail = detail;
	}

	public Flow getFlow() {
		return flow;
	}

	public void setFlow(Flow flow) {
		this.flow = flow;
	}
	
	public Flow getNoflow() {
		return noflow;
	}

	public void setNoflow(Flow noflow) {
		this.noflow = noflow;
	}

	public Message getMsg() {
		return msg;
	}

	public void setMsg(Message msg) {
		this.msg = msg;
	}

	public JSONObject getBehaviorRule() {
		return behaviorRule;
	}

	public void setBehaviorRule(JSONObject behaviorRule) {
		this.behaviorRule = behaviorRule;
	}
	

	public String getDetailRule() {
		return detailRule;
	}

	public void setDetailRule(String detailRule) {
		this.detailRule = detailRule;
	}
	
	public JSONArray getMsgArray() {
		return msgArray;
	}

	public void setMsgArray(JSONArray msgArray) {
		this.msgArray = msgArray;
	}	

	public static TriggerAction toTriggetAction(String action) {
		// fromObject parses the text, and json-lib throws on malformed JSON object text, so such
		// input fails here before any field is set.
		JSONObject actionJSON = JSONObject.fromObject(action);
		TriggerAction triggetAction = new TriggerAction();
		if(actionJSON.containsKey("where")) {
			triggetAction.setWhere((List)JSONArray.toCollection(actionJSON.getJSONArray("where"), WhereTarget.class));
		}
		if(actionJSON.containsKey("target")) {
			triggetAction.setTarget((List)JSONArray.toCollection(actionJSON.getJSONArray("target"), WhereTarget.class));
		}
		if(actionJSON.containsKey("detail")) {
			triggetAction.setDetail((List)JSONArray.toCollection(actionJSON.getJSONArray("detail"), DetailParameter.class));
		}
		if(actionJSON.containsKey("flow")) {
			// toBean maps the nested object's keys onto Flow's bean properties; the same
			// conversion fills noflow.
			triggetAction.setFlow((Flow)JSONObject.toBean(actionJSON.getJSONObject("flow"), Flow.class));
		}
		if(actionJSON.containsKey("noflow")) {
			triggetAction.setNoflow((Flow)JSONObject.toBean(actionJSON.getJSONObject("noflow"), Flow.class));
		}
		if(actionJSON.containsKey("msg")) {
			triggetAction.setMsg((Message)JSONObject.toBean(actionJSON.getJSONObject("msg"), Message.class));
		}
		if(actionJSON.containsKey("behaviorRule")) {
			// Kept as the parsed JSONObject rather than a bean, so callers read its keys directly.
			triggetAction.setBehaviorRule(actionJSON.getJSONObject("behaviorRule"));
		}	
		if(actionJSON.containsKey("detailRule")) {
			triggetAction.setDetailRule(actionJSON.getString("detailRule"));
		}	
		if(actionJSON.containsKey("msgArray")) {
			// Stored as the raw JSONArray, separate from the single msg bean above.
			triggetAction.setMsgArray(actionJSON.getJSONArray("msgArray"));
		}	
		
		return triggetAction;
	}


}
