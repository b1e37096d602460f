package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context;

import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action.IBizMaintenanceAction;
import com.selnotix.kmss.sys.modeling.base.util.ModelingRelationUtil;
import com.selnotix.kmss.util.IDGenerator;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * One maintenance task as requested: its id, name and request, the action bean that runs it, and
 * the JSON reply (success, code, msg) that the page receives.
 */
public abstract class MaintenanceContext {

	/** id of this task, also the runtime id of its log */
	private final String cId = IDGenerator.generateID();

	private final JSONObject result;

	private HttpServletRequest request;

	private String fdName;

	public MaintenanceContext(JSONObject result) {
		this.result = result;
	}

	/**
	 * Reads the task's parameters from the request; false when they are not usable (the reply
	 * then holds the error).
	 */
	public abstract boolean swapContextByRequest(HttpServletRequest request);

	/** the action that runs this task */
	public abstract IBizMaintenanceAction getServiceBean();

	/** the kind of task; one task of a kind runs at a time */
	public abstract String getContextType();

	/** the task's parameters as stored with its log */
	public abstract Object getDaoContext();

	public String getcId() {
		return cId;
	}

	public JSONObject getResult() {
		return result;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public void setError(int code, String msg) {
		result.putAll(ModelingRelationUtil.getAjaxReturn(code, msg));
	}

	public void success() {
		result.putAll(ModelingRelationUtil.getAjaxReturn(200));
	}

	/**
	 * A successful reply that carries data and its own message.
	 */
	public void success(Object data, String msg) {
		success();
		result.put("msg", msg);
		result.put("data", data);
	}
}
