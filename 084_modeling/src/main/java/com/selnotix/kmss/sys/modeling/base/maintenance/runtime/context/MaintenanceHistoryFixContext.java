/*
 * Extends the configuration-upgrade context for a history-data repair task. After the parent
 * parses "selected", it reads a "historyFix" JSON that holds the data ids to repair and the fix
 * types to run. The action bean is looked up by name, and callers query the parsed lists through
 * needCheck and fixType.
 */
package com.selnotix.kmss.sys.modeling.base.maintenance.runtime.context;

import com.selnotix.kmss.sys.modeling.base.maintenance.runtime.action.IBizMaintenanceAction;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.http.HttpStatus;

public class MaintenanceHistoryFixContext extends MaintenanceCfgUpgradeContext {

	public MaintenanceHistoryFixContext(JSONObject result) {
		super(result);
	}

	@Override
	public IBizMaintenanceAction getServiceBean() {
		return (IBizMaintenanceAction) SpringBeanUtil
				.getBean("modelingMaintenanceHistoryFixAction");
	}

	/**
	 * Both lists start empty; when the request's keys are present, subList views of the request
	 * arrays replace them.
	 */
	private List<String> selectedDateIds = new ArrayList<String>();
	private List<String> fixedList = new ArrayList<String>();


	public List<String> getSelectedDateIds() {
		return selectedDateIds;
	}

	public void setSelectedDateIds(List<String> selectedDateIds) {
		this.selectedDateIds = selectedDateIds;
	}

	public List<String> getFixedList() {
		return fixedList;
	}

	public void setFixedList(List<String> fixedList) {
		this.fixedList = fixedList;
	}

	@Override
	public boolean swapContextByRequest(HttpServletRequest request) {
		// The parent call sets the request, parses "selected" and sets a default name; this branch
		// then replaces that default with the history-fix prefix plus the context id.
		if(super.swapContextByRequest(request)) {
			String name = request.getParameter("name");
			if (StringUtil.isNull(name)) {
				name = new StringBuilder("历史数据修复")
						.append(getcId())
						.toString();
			}
			this.setFdName(name);
			String hf = request.getParameter("historyFix");
			// A missing historyFix parameter fails the swap without recording an error, while a
			// malformed one records a 403.
			if (StringUtil.isNull(hf)) {
				return false;
			}
			try {
				JSONObject hfJson = JSONObject.fromObject(hf);
				if(hfJson.containsKey("dataIds")){
					JSONArray ids = hfJson.getJSONArray("dataIds");
					this.selectedDateIds = ids.subList(0, ids.size());
				}
				if(hfJson.containsKey("fixed")){
					JSONArray fixed = hfJson.getJSONArray("fixed");
					this.fixedList = fixed.subList(0, fixed.size());
				}

				return true;
			} catch (Exception e) {
				this.setError(HttpStatus.FORBIDDEN.value(), "参数异常");
			}
		}

		return false;
	}

	/**
	 * True when no data ids were selected; for example, a historyFix of {"fixed":["a"]} leaves the
	 * list empty, so this returns true.
	 */
	public boolean needCheck() {
		return this.selectedDateIds.isEmpty();
	}

	public boolean fixType(String type) {
		// 任务为空,不修复
		if(fixedList!=null){
			return fixedList.contains(type);
		}
		return false;
	}

}
