/*
 * Serves two paged team-ranking queries. The list method builds an HQL sort clause from the "time"
 * and "score" request parameters. The data method builds one from "q.time" and "q.score" and can
 * also filter by team id or team name. Both pass the clause to findPage on the service from
 * getServiceImp, then expose the page as "queryPage" and the first row's last-update time as
 * "fdLastTime". They forward to their own view, or to "failure" with an error message page when
 * any exception was caught.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.integral.model.KmsIntegralTeamRank;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTeamRankService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsIntegralTeamRankAction extends ExtendAction {

	protected IKmsIntegralTeamRankService kmsIntegralTeamRankService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The field is filled from the bean container on the first call and reused afterwards.
		if (kmsIntegralTeamRankService == null) {
			kmsIntegralTeamRankService = (IKmsIntegralTeamRankService) getBean(
					"kmsIntegralTeamRankService");
		}
		return kmsIntegralTeamRankService;
	}

	/**
	 * Renders the full ranking: it sorts and pages the rows but never filters them.
	 */
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = "";
			// The page number defaults to 0, and the row size to the configured row size, when the
			// parameter is missing or empty. A non-numeric value throws NumberFormatException,
			// which is caught below and turned into the failure page.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}

			// Picks the period prefix: "all", "month" and "year" select fdTotal, fdMonth and
			// fdYear. Any other value, or no value, falls back to fdWeek.
			String time = request.getParameter("time");
			if ("all".equals(time)) {
				orderby = "kmsIntegralTeamRank.fdTotal"; //总排行榜
			} else if ("month".equals(time)) {
				orderby = "kmsIntegralTeamRank.fdMonth"; //月排行榜
			} else if ("year".equals(time)) {
				orderby = "kmsIntegralTeamRank.fdYear"; //年排行榜
			} else {
				orderby = "kmsIntegralTeamRank.fdWeek"; //本周排行榜
			}

			// Appends the metric and a descending sort to the period path. For example, time=month
			// with score=fdDocScore gives "kmsIntegralTeamRank.fdMonth.fdDocScore desc". An
			// unknown or missing score sorts by fdTotalScore.
			String score = request.getParameter("score");
			if ("fdTotalRiches".equals(score)) { //总数财力
				orderby += ".fdTotalRiches desc";
			} else if ("fdDocScore".equals(score)) { //文档影响力
				orderby += ".fdDocScore desc";
			} else if ("fdDocRiches".equals(score)) { //文档财力
			orderby += ".fdDocRiches desc";
		}else if("fdExpScore".equals(score)){ //经验影响力
			orderby += ".fdExpScore desc";
		}else if("fdExpRiches".equals(score)){ //经验财力
			orderby += ".fdExpRiches desc";
		}else if("fdUsedRiches".equals(score)){ //消费财力
			orderby += ".fdUsedRiches desc";
		}else if("fdUsedScore".equals(score)){ //消费影响力
			orderby += ".fdUsedScore desc";
		}else if("fdOtherScore".equals(score)){ //其他影响力
			orderby += ".fdOtherScore desc";
		}else if("fdOtherRiches".equals(score)){ //其他财力
			orderby += ".fdOtherRiches desc";
			} else { //总数影响力
				orderby += ".fdTotalScore desc";
			}

			// No where block is set, so the page spans every team rank row.
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			Page page = getServiceImp(request).findPage(hqlInfo);

			List<KmsIntegralTeamRank> list = page.getList();
			// Only the first row's time is exposed, and an empty page leaves "fdLastTime" unset.
			if (!ArrayUtil.isEmpty(list)) {
				if (list.size() > 0) {
					request.setAttribute("fdLastTime",
							DateUtil.convertDateToString(
									list.get(0).getFdLastTime(),
									"yyyy-MM-dd HH:mm:ss"));
				}
			}
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		// The end time is logged even after an error, because the catch block records the
		// exception instead of rethrowing it.
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	/**
	 * Works like list, with three differences: parameters carry a "q." prefix, the time values are
	 * the field names themselves, and optional team filters are applied.
	 */
	public ActionForward data(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = "";
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}

			// "fdTotal", "fdYear" and "fdMonth" map directly to those fields. Anything else,
			// including no value, gives fdWeek.
			String time = request.getParameter("q.time");
			if ("fdTotal".equals(time)) {
				orderby = "kmsIntegralTeamRank.fdTotal"; //总排行榜
			} else if ("fdYear".equals(time)) {
				orderby = "kmsIntegralTeamRank.fdYear"; //年排行榜
			} else if ("fdMonth".equals(time)) {
				orderby = "kmsIntegralTeamRank.fdMonth"; //月排行榜
			} else {
				orderby = "kmsIntegralTeamRank.fdWeek"; //本周排行榜
			}

			// Only fdTotalRiches is recognised here. Every other value sorts by fdTotalScore.
			String score = request.getParameter("q.score");
			if ("fdTotalRiches".equals(score)) { //总数财力
				orderby += ".fdTotalRiches desc";
			} else { //总数影响力
				orderby += ".fdTotalScore desc";
			}

			HQLInfo hqlInfo = new HQLInfo();
			// Starting with "1=1" lets each optional filter be appended with " and ..." whether or
			// not an earlier filter was added.
			String whereBlock = "1=1";

			String fdTeam = request.getParameter("q.fdTeam");
			if (StringUtil.isNotNull(fdTeam)) {
				// Matches the team id exactly through a bound parameter.
				whereBlock += " and kmsIntegralTeamRank.fdTeam.fdId=(:fdTeam)";
				hqlInfo.setParameter("fdTeam", fdTeam);
			}

			String fdTeamName = request.getParameter("q.fdTeamName");
			if (StringUtil.isNotNull(fdTeamName)) {
				whereBlock += " and kmsIntegralTeamRank.fdTeam.fdName like(:fdTeamName)";
				// Wraps the name in wildcards for a substring match, so "dev" becomes "%dev%".
				hqlInfo.setParameter("fdTeamName", "%" + fdTeamName + "%");
			}

			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			hqlInfo.setWhereBlock(whereBlock);

			Page page = getServiceImp(request).findPage(hqlInfo);

			List<KmsIntegralTeamRank> list = page.getList();
			if (!ArrayUtil.isEmpty(list)) {
				if (list.size() > 0) {
					request.setAttribute("fdLastTime",
							DateUtil.convertDateToString(
									list.get(0).getFdLastTime(),
									"yyyy-MM-dd HH:mm:ss"));
				}
			}

			// Passes back the raw "q.time" value, which may be null, not the resolved sort field.
			request.setAttribute("time", time);
			request.setAttribute("queryPage", page);

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("data", mapping, form, request, response);
	}

}
