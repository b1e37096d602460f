/*
 * Base for question-type Excel exporters. The constructor pulls the response service from the
 * Spring context. Two shared builders turn a question's stored responses into one multi-line text
 * block for a single cell. Each builder queries the question's responses under one flag, takes its
 * row size from the pindagate config, and writes one line per response with the text, respondent
 * name, department and submit time. When the survey does not record participants, name and
 * department become "****", and output is cut at 32000 characters so the Excel cell can hold it.
 */
package com.selnotix.kmss.km.pindagate.questiontype;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.pindagate.model.KmPindagateConfig;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionResService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

public abstract class AbstractTypeHelper implements ITitleTypeHelper {

	/**
	 * Set by the constructor; subclasses may replace it, and both builders below query through it.
	 */
	protected IKmPindagateQuestionResService kmPindagateQuestionResService = null;

	public AbstractTypeHelper() {
		kmPindagateQuestionResService = (IKmPindagateQuestionResService) SpringBeanUtil
				.getBean("kmPindagateQuestionResService");
	}

	/**
	 * Collects the free-text "other" entries (fdIsOther true) for this question. Each line is the
	 * text, four spaces, the name, "   (", the department, ")", then the formatted create time and
	 * CRLF, e.g. "x    ****   (****)<time>" for an anonymous survey. Returns "" when nothing
	 * matches.
	 */
	protected String getOtherAnswerString(KmPindagateQuestion kmPindagateQuestion) throws Exception {
		String questionId = kmPindagateQuestion.getFdId();
		KmPindagateMain kmPindagateMain = kmPindagateQuestion.getKmPindagateMain();
		StringBuffer otherAnswerString = new StringBuffer();
		String rtnStr = "";
		// 所有回答内容
		String whereBlock = "kmPindagateQuestionRes.fdQuestionId=:questionId";
		whereBlock = StringUtil.linkString(whereBlock, " and ", "kmPindagateQuestionRes.fdIsOther =:fdIsOther");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("questionId", questionId);
		hqlInfo.setParameter("fdIsOther", Boolean.TRUE);
		KmPindagateConfig config = new KmPindagateConfig();
		// The row size comes from a config string, so a non-numeric value throws
		// NumberFormatException here.
		hqlInfo.setRowSize(Integer.parseInt(config.getOtherAnwerSize()));
		Page page = kmPindagateQuestionResService.findPage(hqlInfo);
		@SuppressWarnings("unchecked")
		List<KmPindagateQuestionRes> resList = page.getList();
		for (KmPindagateQuestionRes res : resList) {
			otherAnswerString.append(res.getFdOther() + "    ");
			if (kmPindagateMain.getFdRecordPartic()) {
				otherAnswerString.append(res.getFdQuetionairRes().getDocCreator().getFdName());
			} else {
				otherAnswerString.append("****");
			}
			otherAnswerString.append("   (");

			// A creator with no parent gives an empty department; this lookup runs even when names
			// are masked.
			SysOrgElement dept = res.getFdQuetionairRes().getDocCreator().getFdParent();
			if (kmPindagateMain.getFdRecordPartic()) {
				otherAnswerString.append(dept == null ? "" : dept.getFdName());
			} else {
				otherAnswerString.append("****");
			}
			otherAnswerString.append(")");

			otherAnswerString.append(
					DateUtil.convertDateToString(res.getFdQuetionairRes().getFdCreateTime(), DateUtil.PATTERN_DATETIME));
			otherAnswerString.append("\r\n");
			// Once the buffer passes 32000 chars, the result is its first 32000 chars plus "..."
			// (32003 in all) and later rows are dropped; the cut can fall mid-line.
			if (otherAnswerString.length() > 32000) { // 这个长度太大会导致无法写入excel中，
				// 所以应该控制长度，建议32000以内
				rtnStr = otherAnswerString.substring(0, 32000) + "...";
				break;
			}
		}
		// rtnStr is still empty only when no cut happened, so the whole buffer is returned.
		if ("".equals(rtnStr)) {
			rtnStr = otherAnswerString.toString();
		}
		return rtnStr;
	}

	/**
	 * Same layout and cut as getOtherAnswerString, but over responses flagged fdIsSelectReason,
	 * printing fdSelectReason as the text.
	 */
	protected String getSelectReasonString(KmPindagateQuestion kmPindagateQuestion) throws Exception {
		String questionId = kmPindagateQuestion.getFdId();
		KmPindagateMain kmPindagateMain = kmPindagateQuestion.getKmPindagateMain();
		StringBuffer selectReason = new StringBuffer();
		String rtnStr = "";
		// 所有回答内容
		String whereBlock = "kmPindagateQuestionRes.fdQuestionId=:questionId";
		whereBlock = StringUtil.linkString(whereBlock, " and ",
				"kmPindagateQuestionRes.fdIsSelectReason =:fdIsSelectReason ");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("questionId", questionId);
		hqlInfo.setParameter("fdIsSelectReason", Boolean.TRUE);
		KmPindagateConfig config = new KmPindagateConfig();
		hqlInfo.setRowSize(Integer.parseInt(config.getOtherAnwerSize()));
		Page page = kmPindagateQuestionResService.findPage(hqlInfo);
		@SuppressWarnings("unchecked")
		List<KmPindagateQuestionRes> resList = page.getList();
		for (KmPindagateQuestionRes res : resList) {
			selectReason.append(res.getFdSelectReason() + "    ");
			if (kmPindagateMain.getFdRecordPartic()) {
				selectReason.append(res.getFdQuetionairRes().getDocCreator().getFdName());
			} else {
				selectReason.append("****");
			}
			selectReason.append("   (");
			SysOrgElement dept = res.getFdQuetionairRes().getDocCreator().getFdParent();
			if (kmPindagateMain.getFdRecordPartic()) {
				selectReason.append(dept == null ? "" : dept.getFdName());
			} else {
				selectReason.append("****");
			}
			selectReason.append(")");

			selectReason.append(
					DateUtil.convertDateToString(res.getFdQuetionairRes().getFdCreateTime(), DateUtil.PATTERN_DATETIME));
			selectReason.append("\r\n");
			if (selectReason.length() > 32000) { // 这个长度太大会导致无法写入excel中，
				// 所以应该控制长度，建议32000以内
				rtnStr = selectReason.substring(0, 32000) + "...";
				break;
			}
		}
		if ("".equals(rtnStr)) {
			rtnStr = selectReason.toString();
		}
		return rtnStr;
	}
}
