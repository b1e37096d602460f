/*
 * Holds the options of a configuration-upgrade maintenance task, parsed from the request's
 * "selected" JSON: chosen form ids, full application ids and an all-forms flag.
 * swapContextByRequest fills these fields and the task name. getServiceBean names the Spring
 * action that runs the task, and getDaoContext gives the fields saved with it.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context;

import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action.IBizMaintenanceAction;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.http.HttpStatus;

public class MaintenanceCfgUpgradeContext extends MaintenanceContext {

	/**
	 * These defaults keep every field non-null when the request JSON omits the matching key.
	 */
	private JSONArray selectedModelIds = new JSONArray();

	private JSONArray fullApplicationIds = new JSONArray();

	private Boolean isAllModelUpgrade = false;

	/**
	 * Keeps the whole parsed request JSON, including keys not copied into the other fields;
	 * getDaoContext does not include it.
	 */
	private JSONObject orgDate = new JSONObject();

	public MaintenanceCfgUpgradeContext(JSONObject result) {
		super(result);
	}

	public JSONArray getSelectedModelIds() {
		return selectedModelIds;
	}

	public JSONArray getFullApplicationIds() {
		return fullApplicationIds;
	}

	/**
	 * 当新增模块是否全量升级
	 */
	public Boolean getAllModelUpgrade() {
		if (isAllModelUpgrade == null) {
			return false;
		}
		return isAllModelUpgrade;
	}

	public JSONObject getOrgDate() {
		return orgDate;
	}

	@Override
	public boolean swapContextByRequest(HttpServletRequest request) {
		this.setRequest(request);
		String data = request.getParameter("selected");
		String name = request.getParameter("name");
		// The name is set before parsing, so a request with bad JSON still gets the default name,
		// which is the prefix followed by the context id.
		if (StringUtil.isNull(name)) {
			name = new StringBuilder("配置项升级")
					.append(getcId()).toString();
		}
		this.setFdName(name);
		// Keys "isAll", "appIds" and "forms" are each optional. A failure to parse or read them
		// records a 403 error with a parameter message and returns false, and fields set before
		// the failure keep their new values.
		try {
			JSONObject dataJson = JSONObject.fromObject(data);
			this.orgDate = dataJson;
			if(dataJson.containsKey("isAll")) {
				this.isAllModelUpgrade = dataJson.getBoolean("isAll");
			}
			if (dataJson.containsKey("appIds")) {
				this.fullApplicationIds = dataJson.getJSONArray("appIds");
			}
			if (dataJson.containsKey("forms")) {
				this.selectedModelIds = dataJson.getJSONArray("forms");
			}
			return true;
		} catch (Exception e) {
			this.setError(HttpStatus.FORBIDDEN.value(), "参数异常");
		}
		return false;
	}

	@Override
	public IBizMaintenanceAction getServiceBean() {
		return (IBizMaintenanceAction) SpringBeanUtil
				.getBean("modelingMaintenanceCfgUpgradeAction");
	}

	@Override
	public String getContextType() {
		return this.getClass().getSimpleName();
	}

	/**
	 * 上下文需要持久化的数据
	 */
	@Override
	public Object getDaoContext() {
		JSONObject dc = new JSONObject();
		dc.put("selectedModelIds", this.selectedModelIds);
		dc.put("fullApplicationIds", this.fullApplicationIds);
		dc.put("isAllModelUpgrade", this.isAllModelUpgrade);
		return dc;
	}

}
