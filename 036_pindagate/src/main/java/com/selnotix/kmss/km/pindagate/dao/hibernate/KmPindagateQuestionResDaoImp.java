/*
 * Stores per-question answers and counts them. Before each add or update it derives two flags:
 * fdIsOther when the answer text contains "other", and fdIsSelectReason when a select reason is
 * present. getParticipateNumberByQuestion counts the answer rows for one question in its survey
 * through a DataSet that the caller supplies.
 */
package com.selnotix.kmss.km.pindagate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateQuestionResDao;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 调查问题结果
 * 
 * 
 */
public class KmPindagateQuestionResDaoImp extends BaseDaoImp implements
		IKmPindagateQuestionResDao {


	@Override
	public Integer getParticipateNumberByQuestion(
			KmPindagateQuestion question, DataSet ds) throws SQLException {
		// Stays 0 only if the query returns no row; count(*) yields one row, so the loop reads it
		// once.
		int participateNumber = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select count(*) fd_count ");
		sql.append("from km_pindagate_question_res res ");
		sql.append("left join km_pindagate_response re ");
		sql.append("on re.fd_id = res.fd_pindatate_response_id ");
		sql.append("where re.fd_pindatate_id = '" + question.getKmPindagateMain().getFdId() + "'");
		sql.append("and res.fd_question_id = '" + question.getFdId() + "'");
		ResultSet rs = ds.executeQuery(sql.toString());
		while (rs.next()) {
			participateNumber = Integer.parseInt(rs.getString("fd_count"));
		}
		return participateNumber;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmPindagateQuestionRes res = (KmPindagateQuestionRes) modelObj;
		// This is a substring match: an answer such as "a,other" sets the flag to true, and a null
		// answer sets it to false.
		if (res.getFdAnswer() != null && res.getFdAnswer().indexOf("other") >= 0) {
			res.setFdIsOther(true);
		} else {
			res.setFdIsOther(false);
		}
		// Set to true only for a non-empty reason, so a cleared reason resets the flag on update.
		if (StringUtil.isNotNull(res.getFdSelectReason())) {
			res.setFdIsSelectReason(true);
		} else {
			res.setFdIsSelectReason(false);
		}
		return super.add(res);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmPindagateQuestionRes res = (KmPindagateQuestionRes) modelObj;
		if (res.getFdAnswer() != null && res.getFdAnswer().indexOf("other") >= 0) {
			res.setFdIsOther(true);
		} else {
			res.setFdIsOther(false);
		}
		if (StringUtil.isNotNull(res.getFdSelectReason())) {
			res.setFdIsSelectReason(true);
		} else {
			res.setFdIsSelectReason(false);
		}
		super.update(res);
	}
}
