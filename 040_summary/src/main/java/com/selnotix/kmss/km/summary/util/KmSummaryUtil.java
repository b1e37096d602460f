/*
 * Offers two static helpers for summary pages: one turns a period type string into its localized
 * name, and the other finds the next plan that an author wrote in the previous period under the
 * same template.
 */
package com.selnotix.kmss.km.summary.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.summary.model.KmSummaryMain;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * 工作总结的公共方法：周期类型的名称，上一周期的计划
 */
public class KmSummaryUtil {

	/** 周期类型的名称；没有周期（空或0）时为空串 */
	public static String getPeriodLabel(String fdPeriod, HttpServletRequest request) {
		if (StringUtil.isNull(fdPeriod) || "0".equals(fdPeriod)) {
			return "";
		}
		// Any value other than empty or "0" that is not a number makes parseInt throw
		// NumberFormatException.
		return PeriodTypeModel.createInstance(Integer.parseInt(fdPeriod), request.getLocale()).getFname();
	}

	/**
	 * 本期计划：同一作者按同一模板在上一周期所写总结（不是fdId这一篇）的下期计划；没有时为空串
	 */
	public static String getPrePlan(IBaseService service, String fdId, String templateId, String periodId,
			String authorId, HttpServletRequest request) throws Exception {
		if (StringUtil.isNull(periodId) || StringUtil.isNull(templateId) || StringUtil.isNull(authorId)) {
			return "";
		}
		PeriodModel period = PeriodTypeModel.getSinglePeriod(periodId, request.getLocale());
		// The period type is the period id divided by 100000000 with the remainder dropped, so an
		// id of 312345678 gives type 3.
		int type = (int) (period.getFdId() / 100000000L);
		// One millisecond before the current period starts lies in the previous period of the same
		// type, which supplies the period number to query.
		PeriodModel previous = PeriodTypeModel.getPeriodModel(type, new Date(period.getFdStart().getTime() - 1),
				request.getLocale());
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmSummaryMain.kmSummaryTemplate.fdId = :templateId"
				+ " and kmSummaryMain.fdPeriodId = :periodId and kmSummaryMain.docAuthor.fdId = :authorId"
				+ " and kmSummaryMain.fdId <> :fdId");
		hqlInfo.setParameter("templateId", templateId);
		hqlInfo.setParameter("periodId", previous.getFdId().intValue());
		hqlInfo.setParameter("authorId", authorId);
		// A missing fdId is bound as an empty string, so the query always has a value for its
		// exclusion parameter.
		hqlInfo.setParameter("fdId", StringUtil.isNull(fdId) ? "" : fdId);
		// When several summaries match, the most recently created one supplies the plan.
		hqlInfo.setOrderBy("kmSummaryMain.docCreateTime desc");
		KmSummaryMain summary = (KmSummaryMain) service.findFirstOne(hqlInfo);
		return summary == null || summary.getFdNextPlan() == null ? "" : summary.getFdNextPlan();
	}
}
