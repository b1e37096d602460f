/*
 * Returns the questions of one template as maps, either all of them or only a chosen subset.
 * getDataList picks the where block from the selectAll, questionIds and fdQuestionTempId
 * parameters and orders the results by fdOrder ascending. It copies each question's fields into a
 * HashMap, along with a display name for its type taken from ConfigFacade. getPingSetWhereBlock
 * turns the semicolon-terminated ID string into the list that is bound to the in clause.
 */
package com.selnotix.kmss.km.pindagate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionService;
import com.selnotix.kmss.km.pindagate.util.ConfigFacade;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class KmPindagateMainTempQuestionService implements IXMLDataBean {
	private IKmPindagateQuestionService kmPindagateQuestionService;

	public void setKmPindagateQuestionService(
			IKmPindagateQuestionService kmPindagateQuestionService) {
		this.kmPindagateQuestionService = kmPindagateQuestionService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		String fdQuestionTempId = requestInfo.getParameter("fdQuestionTempId");
		String questionIds = requestInfo.getParameter("questionIds");
		String selectAll = requestInfo.getParameter("selectAll");
		// A literal "undefined" is treated as no selection, so it falls into the empty-selection
		// branch below instead of being sent as an ID.
		if (questionIds.trim().equals("undefined")) {
			questionIds = "";
		}
		List rtnList = new ArrayList();
		String whereBlock = null;
		HQLInfo hqlInfo = new HQLInfo();
		// When selectAll is "true", the questionIds value is ignored and every question of the
		// template is returned.
		if ("true".equals(selectAll)) {
			whereBlock = "kmPindagateQuestion.kmPindagateMainTemp.fdId=:fdQuestionTempId";
			hqlInfo.setParameter("fdQuestionTempId", fdQuestionTempId);
		} else {
			if (StringUtil.isNull(questionIds)) {
				// This always-false condition makes the query return no rows, so an empty
				// selection yields an empty list instead of every question.
				whereBlock = " 1=2 ";
			} else {
				whereBlock = "kmPindagateQuestion.kmPindagateMainTemp.fdId=:fdQuestionTempId and kmPindagateQuestion.fdId in(:questionIds)";
				hqlInfo.setParameter("fdQuestionTempId", fdQuestionTempId);
				hqlInfo.setParameter("questionIds",
						getPingSetWhereBlock(questionIds));

			}
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("kmPindagateQuestion.fdOrder asc");
		List kmPindagateQuestionList = kmPindagateQuestionService
				.findList(hqlInfo);
		KmPindagateQuestion kmPindagateQuestion = null;
		for (Iterator iterator = kmPindagateQuestionList.iterator(); iterator
				.hasNext();) {
			kmPindagateQuestion = (KmPindagateQuestion) iterator.next();
			HashMap mapVals = new HashMap();
			mapVals.put("version", kmPindagateQuestion.getVersion());
			mapVals.put("fdId", kmPindagateQuestion.getFdId());
			mapVals.put("fdName", kmPindagateQuestion.getFdName());
			mapVals.put("fdType", kmPindagateQuestion.getFdType());
			mapVals.put("fdTypeName", ConfigFacade
					.getQuestionName(kmPindagateQuestion.getFdType()));
			mapVals.put("fdOrder", kmPindagateQuestion.getFdOrder());
			mapVals.put("fdSplit", kmPindagateQuestion.getFdSplit());
			mapVals.put("fdQuestionDef",
					kmPindagateQuestion.getFdQuestionDef());
			mapVals.put("fdStatistic", kmPindagateQuestion.getFdStatistic());
			rtnList.add(mapVals);
		}
		return rtnList;
	}

	/**
	 * 将以分号结尾、分号分隔的ID串拆分为查询参数列表
	 */
	public List<?> getPingSetWhereBlock(String questionIds) {
		// Everything after the last semicolon is dropped before splitting. For example, "a1;b2;"
		// becomes "a1;b2" and then the list [a1, b2]. Blank input gives an empty list.
		if (!questionIds.trim().equals("")) {
			String validIds = questionIds.substring(0,
					questionIds.lastIndexOf(";"));
			return Arrays.asList(validIds.split(";"));
		} else {
			return new ArrayList();
		}

	}
}
