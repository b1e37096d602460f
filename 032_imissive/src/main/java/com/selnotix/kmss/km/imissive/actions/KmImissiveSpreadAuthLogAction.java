/*
 * Serves a paged list of quick-circulation authorization log records: docLogList reads paging and
 * sort parameters from the request, builds an HQLInfo, asks the lazily fetched service for one
 * page, then setLogDetailInfo turns each record into a map of display strings with resolved
 * document URLs. Both the page and the maps are stored as request attributes before forwarding to
 * "list", or to "failure" when any step throws.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.google.api.client.util.ArrayMap;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.imissive.model.KmImissiveSpreadAuthLog;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSpreadAuthLogService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 快速传阅授权操作日志 Action
 */
public class KmImissiveSpreadAuthLogAction extends ExtendAction {
	/**
	 * Cached after the first getServiceImp call so the bean lookup happens only once per action
	 * instance.
	 */
	protected IKmImissiveSpreadAuthLogService kmImissiveSpreadAuthLogService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmImissiveSpreadAuthLogService == null) {
			kmImissiveSpreadAuthLogService = (IKmImissiveSpreadAuthLogService) getBean(
					"kmImissiveSpreadAuthLogService");
		}
		return kmImissiveSpreadAuthLogService;
	}

	/**
	 * Any exception here, including a NumberFormatException from a non-numeric pageno or rowsize,
	 * is collected into messages and shown through the "failure" forward.
	 */
	public ActionForward docLogList(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		KmssMessages messages = new KmssMessages();
		int pageno = 0;
		int rowsize = 0;

		TimeCounter.logCurrentTime("Action-docLogList", true, getClass());
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;
			if (ordertype != null) {
				// Only "down" (any case) sorts descending; a missing or other ordertype keeps
				// ascending order.
				if ("down".equalsIgnoreCase(ordertype)) {
					isReserve = true;
				}
			} else {
				isReserve = false;
			}
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			} else {
				pageno = 0;
			}

			// The system default row size applies unless the request supplies its own rowsize.
			rowsize = SysConfigParameters.getRowSize();
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			} else {
				rowsize = SysConfigParameters.getRowSize();
			}

			// 排序字段只接受属性名，防止拼接进 HQL
			if (StringUtil.isNotNull(orderby) && !orderby.matches("[\\w.]+")) {
				orderby = null;
			}

			// The descending suffix is added only after validation, so it never reaches the
			// pattern check.
			if (isReserve && StringUtil.isNotNull(orderby)) {
				orderby = orderby + " desc";
			}

			HQLInfo hqlInfo = new HQLInfo();

			if (StringUtil.isNull(orderby)) {
				hqlInfo.setOrderBy("fdId desc");
			} else {
				hqlInfo.setOrderBy(orderby);
			}

			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);

			// No where block is set on the HQLInfo, so the query is limited only by paging and
			// ordering.
			Page queryPage = getServiceImp(request).findPage(hqlInfo);
			this.setLogDetailInfo(queryPage.getList(), request);
			request.setAttribute("queryPage", queryPage);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-docLogList", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("list", mapping, form, request,
					response);
		}
	}

	/**
	 * Looks up the model in the data dictionary and substitutes the record id for the "${fdId}"
	 * placeholder, e.g. "/view.do?fdId=${fdId}" with id "a1" gives "/view.do?fdId=a1"; returns
	 * null when the model has no URL.
	 */
	private String getActionUrl(String modelName, String fdId) {
		String url = null;
		SysDataDict dataDict = SysDataDict.getInstance();
		SysDictModel modelDict = dataDict.getModel(modelName);
		String modelUrl = modelDict.getUrl();
		if (StringUtil.isNotNull(modelUrl)) {
			url = modelUrl.replace("${fdId}", fdId);
		}
		return url;
	}

	private void setLogDetailInfo(List<?> queryList, HttpServletRequest request) {
		List<Map<String, String>> detailInfo = new ArrayList<Map<String, String>>();
		// Evaluated once for the whole list rather than per record.
		Boolean allow = UserOperHelper.allowLogOper("docLogList",
				KmImissiveSpreadAuthLog.class.getName());
		for (Object model : queryList) {
			Map<String, String> infoArray = new ArrayMap<String, String>();
			// Each element of the page list is cast directly, so the list must hold only
			// KmImissiveSpreadAuthLog objects.
			KmImissiveSpreadAuthLog locLog = (KmImissiveSpreadAuthLog) model;
			infoArray.put("fdId", locLog.getFdId());
			infoArray.put("mainSubject", locLog.getFdMainSubject());
			// 主文档地址
			infoArray.put("mainUrl",
					getActionUrl(locLog.getFdMainModelName(), locLog.getFdMainId()));

			infoArray.put("relationSubject", locLog.getFdRelationSubject());
			// 关联文档地址
			infoArray.put("actionUrl",
					getActionUrl(locLog.getFdRelationDocModelName(), locLog.getFdRelationDocId()));
			infoArray.put("docCreator", locLog.getDocCreator().getFdName());
			infoArray.put("authOpener", locLog.getFdAuthOpener().getFdName());

			// The date pattern comes from the "date.format.date" resource key, so the format
			// follows the configured locale resources.
			infoArray.put("docCreateTime", DateUtil.convertDateToString(
					locLog.getDocCreateTime(),
					ResourceUtil.getString("date.format.date")));
			if (allow) {
				// Registers each listed record with the operation-log helper when logging of this
				// list operation is enabled.
				UserOperContentHelper.putFind(locLog.getFdId(),
						locLog.getFdMainSubject(), KmImissiveSpreadAuthLog.class.getName());
			}
			detailInfo.add(infoArray);
		}
		// Maps are in the same order as queryPage's list, so the page can pair them by index.
		request.setAttribute("detailInfo", detailInfo);
	}

}
