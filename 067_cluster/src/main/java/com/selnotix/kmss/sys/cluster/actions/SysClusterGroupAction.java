/*
 * Manages cluster group records through the ExtendAction list and edit flow and pushes the group
 * table to other nodes. syncGroup serialises the groups and group functions returned by findList
 * into one JSON object. For each selected group that is not flagged local, it posts that object
 * with method=group to the group's /resource/sys/cluster/config.do through HttpSecurity.request.
 * It then records a success or failure message for each group. Services are fetched from the bean
 * context on first use and cached in fields.
 */
package com.selnotix.kmss.sys.cluster.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroup;
import com.selnotix.kmss.sys.cluster.model.SysClusterGroupFunc;
import com.selnotix.kmss.sys.cluster.service.ISysClusterGroupFuncService;
import com.selnotix.kmss.sys.cluster.service.ISysClusterGroupService;
import com.selnotix.kmss.sys.cluster.util.HttpSecurity;
import com.selnotix.kmss.sys.cluster.util.JSONUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysClusterGroupAction extends ExtendAction {

	protected ISysClusterGroupService sysClusterGroupService;

	protected ISysClusterGroupFuncService sysClusterGroupFuncService;

	/**
	 * Resolved from the bean context on the first call and reused afterwards.
	 */
	public ISysClusterGroupFuncService getSysClusterGroupFuncService() {
		if (sysClusterGroupFuncService == null) {
			sysClusterGroupFuncService = (ISysClusterGroupFuncService) getBean(
					"sysClusterGroupFuncService");
		}
		return sysClusterGroupFuncService;
	}

	@Override
	protected ISysClusterGroupService getServiceImp(HttpServletRequest request) {
		if (sysClusterGroupService == null) {
			sysClusterGroupService = (ISysClusterGroupService) getBean(
					"sysClusterGroupService");
		}
		return sysClusterGroupService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// After the base class has prepared the query, CriteriaUtil applies the request's filter
		// criteria to the HQL for SysClusterGroup.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock)) {
			whereBlock = "1=1 ";
		}
		CriteriaValue cv = new CriteriaValue(request);
		CriteriaUtil.buildHql(cv, hqlInfo, SysClusterGroup.class);
	}

	/**
	 * 同步数据
	 */
	public ActionForward syncGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			JSONObject json = new JSONObject();
			JSONArray j_groups = new JSONArray();
			List<SysClusterGroup> groups = getServiceImp(request)
					.findList((String) null, null);
			// Every group returned by findList goes into the payload, not only the selected ones,
			// so each target receives the full table.
			for (SysClusterGroup group : groups) {
				// Only the listed properties are copied into each JSON entry.
				JSONObject j_group = JSONUtil.fromObject(group, "fdId", "fdKey",
						"fdMaster", "fdName", "fdOrder", "fdUrl");
				j_groups.add(j_group);
			}
			json.put("groups", j_groups);
			List<SysClusterGroupFunc> funcs = getSysClusterGroupFuncService()
					.findList((String) null, null);
			JSONArray j_funcs = new JSONArray();
			for (SysClusterGroupFunc func : funcs) {
				JSONObject j_func = JSONUtil.fromObject(func, "fdGroupKey",
						"fdFunc");
				j_funcs.add(j_func);
			}
			json.put("funcs", j_funcs);
			Map<String, String> data = new HashMap<String, String>();
			data.put("method", "group");
			// List_Selected carries the ids ticked on the list page. The same json object is
			// reused for each target, and its local entry is overwritten with that target's own
			// URL before serialising.
			for (String id : request.getParameterValues("List_Selected")) {
				SysClusterGroup group = (SysClusterGroup) getServiceImp(request)
						.findByPrimaryKey(id);
				// Groups flagged local are skipped and get no message.
				if (!group.getFdLocal()) {
					// 排除本地
					String url = group.getFdUrl();
					json.put("local", url);
					data.put("data", json.toString());
					try {
						String result = HttpSecurity.request(new StringBuilder(
								String.valueOf(url)).append("/resource/sys/cluster/config.do").toString(),
								data, 10000);
						// Any reply other than the exact text success, including the receiver's
						// failure, is recorded as a failure message but not as an error.
						if ("success".equals(result)) {
							messages.addMsg(new KmssMessage(
									"sys-cluster:sysClusterGroup.sync.success",
									group.getFdName()));
						} else {
							messages.addMsg(new KmssMessage(
									"sys-cluster:sysClusterGroup.sync.failure",
									group.getFdName()));
						}
					} catch (Exception e) {
						// An exception for one group is recorded as an error for that group, and
						// the loop moves on to the next selection.
						messages.addError(
								new KmssMessage(
										"sys-cluster:sysClusterGroup.sync.failure",
										group.getFdName()),
								e);
					}
				}
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
				.save(request);
		// A single failed target among several successes is enough to send the user to the failure
		// forward.
		if (messages.hasError())
			return getActionForward("failure", mapping, form, request,
					response);
		return getActionForward("success", mapping, form, request, response);
	}

}
