/*
 * Provides two data endpoints for the personal center. getModuleData gathers counts of items to
 * do, items to read and done items for the current user into a JSON object. It places that object
 * in the "lui-source" request attribute and forwards to that view. getListData writes the
 * configured list JSON straight to the response and returns no forward. Services are looked up by
 * bean name on first use and cached in fields.
 */
package com.selnotix.kmss.sys.person.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoDoneInfoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.person.service.ISysPersonMlinkCategoryService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPersonModuleData extends ExtendAction {
	private static final Logger logger = LoggerFactory
			.getLogger(SysPersonModuleData.class);

	private ISysNotifyTodoService sysNotifyTodoService;
	private ISysNotifyTodoDoneInfoService sysNotifyTodoDoneInfoService;
	private ISysPersonMlinkCategoryService sysPersonMlinkCategoryService;

	/**
	 * Returns no base service; the methods here fetch the services they need themselves.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	private ISysNotifyTodoService getSysNotifyTodoService(
			HttpServletRequest request) {
		if (sysNotifyTodoService == null) {
			sysNotifyTodoService = (ISysNotifyTodoService) getBean("sysNotifyTodoService");
		}
		return sysNotifyTodoService;
	}

	/**
	 * 获取和个人工作相关数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getModuleData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		JSONObject result = new JSONObject();
		try {
		    Map map = this.getSysNotifyTodoService(request).sumTodoCount();
		    Iterator it = map.entrySet().iterator();
		    while(it.hasNext()) {
		        Map.Entry entry = (Map.Entry)it.next();
		        String key = (String)entry.getKey();
		        Integer num = Integer.valueOf((key.substring(key.length()-1)));
		        if(1==num) { //待办
		            result.put("todo1", entry.getValue());
		        }else if(2==num) { //待阅
		            result.put("todo2", entry.getValue());
		        }
		    }
			// Runs after the counts above, so if either step fails the JSON still carries whatever
			// was put in before the failure.
			buildTodoDoneData(result);
		} catch (Exception e) {
			logger.error("获取待办待阅数时出错", e);
		}
		request.setAttribute("lui-source", result);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("lui-source", mapping, form, request,
					response);
		}
	}
	
    public ISysNotifyTodoDoneInfoService getTodoDoneInfoService() {
		if (sysNotifyTodoDoneInfoService == null) {
			sysNotifyTodoDoneInfoService = (ISysNotifyTodoDoneInfoService) SpringBeanUtil
					.getBean("sysNotifyTodoDoneInfoService");
		}
		return sysNotifyTodoDoneInfoService;
	}

	private void buildTodoDoneData(JSONObject jsonObject) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "sysNotifyTodoDoneInfo.orgElement.fdId = :userId ";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
		hqlInfo.setSelectBlock("count(*)");

		List list = getTodoDoneInfoService().findPage(hqlInfo).getList();
		Long num = 0L;
		if (!list.isEmpty()) {
			num = (Long) list.get(0);
		}
		jsonObject.put("todoDone", num);
	}

	private ISysPersonMlinkCategoryService getSysPersonMlinkCategoryService(
			HttpServletRequest request) {
		if (sysPersonMlinkCategoryService == null) {
			sysPersonMlinkCategoryService = (ISysPersonMlinkCategoryService) getBean("sysPersonMlinkCategoryService");
		}
		return sysPersonMlinkCategoryService;
	}

	/**
	 * 获取左侧配置的列表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getListData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		try {
			JSONArray result = this.getSysPersonMlinkCategoryService(request)
					.getConfigList();
			// The encoding is set before getWriter so that the JSON text is written as UTF-8.
			response.setCharacterEncoding("utf-8");
			PrintWriter out = response.getWriter();
			out.print(result.toString());
		} catch (Exception e) {
			logger.error("获取个人配置时出错", e);
		}
		// Returning null means no forward, because the response body has already been written; on
		// error it is only logged and the body stays empty.
		return null;
	}

}
