/*
 * DAO for per-question answer records, adding a count of the answer rows for one question within
 * its survey.
 */
package com.selnotix.kmss.km.pindagate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;

/**
 * 调查问题
 * 
 * 
 */
public interface IKmPindagateQuestionResDao extends IBaseDao {

	Integer getParticipateNumberByQuestion(KmPindagateQuestion question,
			DataSet ds) throws Exception;
}
