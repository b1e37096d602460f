/*
 * Backs the dispatch-center admin page. list reads the live dispatcher registry from the
 * DispatcherCenter singleton and the stored dispatcher-to-server assignments from the dispatcher
 * service. It merges them into one string map per dispatcher and forwards to the list view. update
 * reads new assignments from the submitted form and hands them to DispatcherSwitcher.startSwitch.
 * Both methods collect exceptions into KmssMessages and choose the failure forward when any error
 * was recorded.
 */
package com.selnotix.kmss.sys.cluster.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.cluster.dispatcher.DispatcherCenterImp;
import com.selnotix.kmss.sys.cluster.dispatcher.DispatcherInfo;
import com.selnotix.kmss.sys.cluster.dispatcher.DispatcherSwitcher;
import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.service.ISysClusterDispatcherService;
import com.selnotix.kmss.sys.cluster.service.ISysClusterServerService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 调度中心服务信息 Action
 */
public class SysClusterDispatcherAction extends BaseAction {

	/**
	 * Looked up from the bean context on the first getService call and cached for later calls.
	 */
	private ISysClusterDispatcherService sysClusterDispatcherService;

	protected ISysClusterDispatcherService getService() {
		if (sysClusterDispatcherService == null) {
			sysClusterDispatcherService = (ISysClusterDispatcherService) getBean(
					"sysClusterDispatcherService");
		}
		return sysClusterDispatcherService;
	}

	/* 列出全部调度中心 */
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			List<Map<String, String>> dispatcherList = new ArrayList<Map<String, String>>();
			// The cast expects the singleton to be a DispatcherCenterImp, whose dispatcher map and
			// local server key are read below.
			DispatcherCenterImp center = (DispatcherCenterImp) DispatcherCenter
					.getInstance();
			// 获取调度中心列表
			Map<String, DispatcherInfo> dispatcherMap = center
					.getDispatcherMap();
			// 获取调度中心对应的服务列表
			Map<String, List<String>> dsMap = getService()
					.loadDispatcherServerMap();
			// 刷新调度中心列表数据
			for (Map.Entry<String, DispatcherInfo> entry : dispatcherMap
					.entrySet()) {
				String id = entry.getKey();
				DispatcherInfo dispatcherInfo = entry.getValue();
				Map<String, String> info = new HashMap<String, String>();
				info.put("id", id);
				String name = dispatcherInfo.getName();
				// A dispatcher without a name is shown under its id.
				if (StringUtil.isNull(name)) {
					name = id;
				}
				info.put("name", name);
				// The boolean flags are stored as the strings true or false, so every value in the
				// map is a String.
				info.put("multi", String.valueOf(dispatcherInfo.isMulti()));
				info.put("local", String.valueOf(dispatcherInfo.isStart()));
				String server = "";
				// Servers are joined with semicolons: for [s1, s2] the loop builds ;s1;s2 and
				// substring(1) drops the leading separator to give s1;s2. A dispatcher with no
				// stored mapping gets an empty string.
				List<String> serverList = dsMap.get(id);
				if (serverList != null) {
					for (String s : serverList) {
						server += ";" + s;
					}
					server = server.substring(1);
				}
				info.put("server", server);
				dispatcherList.add(info);
			}
			ISysClusterServerService sysClusterServerService = (ISysClusterServerService) getBean(
					"sysClusterServerService");
			boolean dynamicEnabled = sysClusterServerService
					.isDynamicEnabled();
			request.setAttribute("dispatcherList", dispatcherList);
			request.setAttribute("localServerKey", center.getLocalServerKey());
			request.setAttribute("dynamicEnabled", dynamicEnabled);
		} catch (Exception e) {
			messages.addError(e);
		}
		// On error, a return page carrying the messages is saved for the failure view; the list
		// view needs only the request attributes set above.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("list");
		}
	}

	/* 更新调度中心对应的服务信息 */
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// Each submitted dispatcher id names a companion field fdServer.<id>, whose value uses
			// the same semicolon format that list produces, so s1;s2 splits back into [s1, s2].
			String[] dispatchers = request.getParameterValues("fdDispatchers");
			// When no dispatchers are submitted, nothing is switched and the request still reports
			// success.
			if (dispatchers != null && dispatchers.length > 0) {
				Map<String, List<String>> map = new HashMap<String, List<String>>();
				for (String dispatcher : dispatchers) {
					String server = request
							.getParameter("fdServer." + dispatcher);
					map.put(dispatcher, Arrays.asList(server.split(";")));
				}
				DispatcherSwitcher.startSwitch(map);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// Unlike list, this method saves the return page on both outcomes, so the success and
		// failure views can both show the messages.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
	}
}
