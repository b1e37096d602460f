/*
 * Serves the behavior-log list, export, statistics and stop requests. List and export share
 * changeFindPageHQLInfo, which layers a fuzzy model-name filter, request-driven HQL conditions,
 * ordering, a date range and an application-module condition onto one HQLInfo. The statistics and
 * stop handlers write a JSON object straight to the response and return null, so no page forward
 * follows. Service calls go through getServiceImp.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.action;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.base.monitor.constant.ModelingBehaviorLogConstant;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLog;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogService;
import com.selnotix.kmss.sys.modeling.base.monitor.util.ModelingBehaviorLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingNullModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysModelingBehaviorLogAction extends ExtendAction {

    /**
     * Filled on first use by getServiceImp and reused by later calls on this action instance.
     */
    private ISysModelingBehaviorLogService modelingBehaviorLogService;

	@Override
    protected ISysModelingBehaviorLogService getServiceImp(HttpServletRequest request) {
		// The bean is looked up by name only while the field is still null.
		if (modelingBehaviorLogService == null) {
			modelingBehaviorLogService = (ISysModelingBehaviorLogService) SpringBeanUtil.getBean("sysModelingBehaviorLogService");
		}
		return modelingBehaviorLogService;
	}

    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        // Optional filter. When it is absent or empty, no model-name condition is added.
        String fdModelName = request.getParameter("q.fdModelName");
		if (StringUtil.isNotNull(fdModelName)) {
			// linkString appends the condition after any existing where block, joined with " and
			// ".
			String where = StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " sysModelingBehaviorLog.fdModelName like :fdModelName");
			hqlInfo.setWhereBlock(where);
			// Wraps the value for a contains match, so "order" becomes "%order%".
			hqlInfo.setParameter("fdModelName", new StringBuilder("%").append(fdModelName).append("%").toString());
		}
		// Request-driven conditions are added only after the model-name filter is in place, so
		// both end up on the same HQLInfo.
		HQLHelper.by(request).buildHQLInfo(hqlInfo, SysModelingBehaviorLog.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));

		//构建开始时间查询条件
		SysModelingUtil.buildHqlInfoDate(hqlInfo, request, SysModelingBehaviorLog.class);

		//构建应用模块查询条件
		SysModelingUtil.buildHqlInfoModel(hqlInfo, request);
	}

	/**
     * 导出查询到的全量数据
     */
    public ActionForward exportData(ActionMapping mapping, ActionForm form,
    		HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // This call with true marks the start. The call with false after the work marks the end.
        TimeCounter.logCurrentTime("Action-exportData", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
			HQLInfo hqlInfo = new HQLInfo();
			// A fresh HQLInfo gets the same filters as the list page, so the export covers every
			// row the current query matches.
			changeFindPageHQLInfo(request, hqlInfo);
			getServiceImp(request).exportData(hqlInfo, request, response);
        } catch (Exception e) {
            // Failures are collected instead of thrown, so the return page is still saved below.
            messages.addError(e);
        }
        KmssReturnPage.getInstance(request).addMessages(messages)
                .addButton(0).save(request);
        TimeCounter.logCurrentTime("Action-exportData", false, getClass());
        // Both branches return null because the service writes the export to the response itself.
        if (messages.hasError()) {
            return null;
        } else {
            return null;
        }
    }

    /**
	 * 获取行为日志总条数统计
	 */
	public ActionForward getBehaviorCountTotal(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getBehaviorCountTotal", true, getClass());
		JSONObject json = new JSONObject();
		try {
			// If the service throws, the empty object created above is written, so the client gets
			// "{}".
			json = getServiceImp(request).getBehaviorCountTotal();
		} catch (Exception e) {
			logger.error("getBehaviorCountTotal error", e);
		}
		// The encoding is set before getWriter is called, so the JSON text is written as UTF-8.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 获取不同时间维度数据统计-耗时及总条数统计
	 */
	public ActionForward getBehaviorConsumeTotal(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-getBehaviorConsumeTotal", true, getClass());
		JSONObject json = new JSONObject();
		try {
			// The request is passed on so the service can read the chosen time period from it.
			json = getServiceImp(request).getBehaviorConsumeTotal(request);
		} catch (Exception e) {
			logger.error("getBehaviorConsumeTotal error", e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 手动停止行为日志运行中的脚本
	 */
	public ActionForward stopBehaviorRunning(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-stopBehaviorRunning", true, getClass());
		JSONObject json = new JSONObject();
		try {
			// A missing or empty logId, an unknown id, a status other than running and any
			// exception all produce status false.
			String logId = request.getParameter("logId");
			if (StringUtil.isNotNull(logId)) {
				//检索日志状态,若非运行中,则拒绝操作
				SysModelingBehaviorLog modelingBehaviorLog  = (SysModelingBehaviorLog) getServiceImp(request).findByPrimaryKey(logId);
				// A stop is published only for a log that exists and is running (status 1).
				// Waiting, finished and suspended logs are refused.
				boolean b =ModelingNullModelUtil.modelIsNotNull(modelingBehaviorLog);
				if (b
						&& ModelingBehaviorLogConstant.MODELING_BEHAVIOR_LOG_STATUS_RUNNING == modelingBehaviorLog.getFdStatus()) {
					//发布停止消息
					ModelingBehaviorLogUtil.pubStopBehaviorMessage(logId);
					//返回true给前端页面
					json.put("status", true);
				}else {
					//返回false给前端页面
					json.put("status", false);
				}
			}else {
				//返回false给前端页面
				json.put("status", false);
			}
		} catch (Exception e) {
			//返回false给前端页面
			json.put("status", false);
			// The exception is logged, and status false is still written below.
			logger.error("stopBehaviorRunning error", e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
}
