/*
 * Lists recycle-bin operation log entries, limited to models the current user may view, and serves
 * two JSON lookups. changeFindPageHQLInfo gathers model names from SysRecycleUtil and keeps those
 * whose log-list URL passes a GET authentication check. It then narrows the where block to the
 * requested model or to all permitted ones, using "1=2" to match nothing when access is missing.
 * getModules and checkRecordExist store their JSON under the "lui-source" request attribute and
 * forward to that view, or to "failure" with an error page. The lazily resolved log service is
 * shared by all methods.
 */
package com.selnotix.kmss.sys.recycle.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.recycle.model.SysRecycleLog;
import com.selnotix.kmss.sys.recycle.service.ISysRecycleLogService;
import com.selnotix.kmss.sys.recycle.util.SysRecycleUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 回收站操作日志
 * 
 */
public class SysRecycleLogAction extends ExtendAction {
	/**
	 * Stays null until getServiceImp first resolves it; later calls return the same reference.
	 */
	private ISysRecycleLogService sysRecycleLogService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysRecycleLogService == null) {
			sysRecycleLogService = (ISysRecycleLogService) getBean("sysRecycleLogService");
		}
		return sysRecycleLogService;
	}
	
	/**
	 * Keeps a model name only if the current user passes authentication for its log-list URL with
	 * GET. For example, if two of five models pass, the list holds those two, in the order
	 * getAllModelName gave them.
	 */
	private List<String> getAuthModelNames() {
		// 只显示有日志列表访问权限的模块
		List<String> authModelNames = new ArrayList<String>();
		List<String> modelNames = SysRecycleUtil.getAllModelName();
		for (String modelName : modelNames) {
			//回收站日志列表的地址
			String url = "/sys/recycle/sys_recycle_log/sysRecycleLog.do?modelName=" + modelName;
			if (UserUtil.checkAuthentication(url, "GET")){
				authModelNames.add(modelName);
			}
		}
		return authModelNames;
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// Parent changes run first; the where block and parameter set below are applied
		// afterwards.
		super.changeFindPageHQLInfo(request, hqlInfo);
		List<String> authModelNames = getAuthModelNames();
		String modelName = request.getParameter("modelName");
		if (StringUtil.isNotNull(modelName)) {
			// 判断有此模块的权限
			if (authModelNames.contains(modelName)) {
				hqlInfo.setWhereBlock("sysRecycleLog.fdModelName = :modelName");
				hqlInfo.setParameter("modelName", modelName);
			} else {
				hqlInfo.setWhereBlock("1=2");
			}
		} else {
			// With no modelName the filter uses the whole permitted list; an empty list is not put
			// into the in clause, and "1=2" is used instead.
			if (authModelNames.size() > 0) {
				hqlInfo.setWhereBlock("sysRecycleLog.fdModelName in (:modelName)");
				hqlInfo.setParameter("modelName", authModelNames);
			} else {
				hqlInfo.setWhereBlock("1=2");
			}
		}
		// Further filter criteria taken from the request are then added through CriteriaUtil for
		// SysRecycleLog.
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv,hqlInfo,SysRecycleLog.class);
	}
	
	public ActionForward getModules(ActionMapping mapping, ActionForm form,
							   HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-getModules", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Each non-null model name from the log service is looked up in the data dictionary. A
			// name is kept only if it has a dictionary entry whose message key resolves to
			// non-empty text, so a model without an entry is dropped from the list.
			List<Object> list = ((ISysRecycleLogService) getServiceImp(request)).getModelNames();
			JSONArray array = new JSONArray();
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				String modelName = (String) iter.next();
				if(modelName != null) {
					StringBuffer text = new StringBuffer();
					SysDictModel dict = SysDataDict.getInstance().getModel(modelName);
					if(dict != null && StringUtil.isNotNull(dict.getMessageKey())) {
						String module = ResourceUtil.getString(dict.getMessageKey());
						if(StringUtil.isNotNull(module)){
							text.append(module);
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("text", text.toString());
							jsonObj.put("value", modelName);
							array.add(jsonObj);
						}
					}
				}
			}
			// Logs the built array only when "getModules" logging is allowed for the service's
			// model.
			if (UserOperHelper.allowLogOper("getModules", getServiceImp(request).getModelName())) {
				UserOperHelper.logMessage(array.toString());
				UserOperHelper.setOperSuccess(true);
			}
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-getModules", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}
	

	public ActionForward checkRecordExist(ActionMapping mapping, ActionForm form,
							   HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-checkRecordExist", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String modelName = request.getParameter("modelName");
			String modelId = request.getParameter("modelId");
			String fdId = request.getParameter("fdId");
			// A hard-deleted record is reported as exist false, and any other result as exist
			// true; fdId is echoed back unchanged.
			boolean result = ((ISysRecycleLogService) getServiceImp(request)).isHardDelete(modelName, modelId);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("exist", !result);
			jsonObj.put("fdId", fdId);
			// Logs the response JSON only when "checkRecordExist" logging is allowed.
			if (UserOperHelper.allowLogOper("checkRecordExist", getServiceImp(request).getModelName())) {
				UserOperHelper.logMessage(jsonObj.toString());
				UserOperHelper.setOperSuccess(true);
			}
			request.setAttribute("lui-source", jsonObj);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-checkRecordExist", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}
}
