/*
 * Holds the participated and skipped counts for an essay question and serialises them to JSON
 * through its bean properties; the export helper turns that JSON back into this class. It stores
 * no per-response source data, and its option, name and score lists are null.
 */
package com.selnotix.kmss.km.pindagate.questiontype.essayquestion;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionStatistic;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 填空题统计类
 */
public class EssayQuestionStatistic implements IKmPindagateQuestionStatistic {

	int participateNumber = 0;
	int notInvolvedNumber = 0;

	public int getParticipateNumber() {
		return participateNumber;
	}

	public void setParticipateNumber(int participateNumber) {
		this.participateNumber = participateNumber;
	}

	public int getNotInvolvedNumber() {
		return notInvolvedNumber;
	}

	public void setNotInvolvedNumber(int notInvolvedNumber) {
		this.notInvolvedNumber = notInvolvedNumber;
	}

	public void saveStatisticSourceData(KmPindagateQuestionRes res,
			KmPindagateQuestion question, Connection connection)
			throws Exception {
	}

	/**
	 * Returns JSON of a fresh instance and ignores the map. A null participant count becomes 0.
	 * Skipped is the survey's fdParticipantNum minus that count, e.g. 50 invited and 42 answered
	 * gives 8; with no fdParticipantNum, skipped stays 0.
	 */
	public String statistics(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber)
			throws Exception {
		EssayQuestionStatistic eqs = new EssayQuestionStatistic();
		participateNumber = participateNumber == null ?  0 :  participateNumber;
	eqs.setParticipateNumber(participateNumber);
	if(question.getKmPindagateMain().getFdParticipantNum() != null){
		eqs.setNotInvolvedNumber(question.getKmPindagateMain().getFdParticipantNum().intValue()-participateNumber);
	}
	JSONObject rtnObj = JSONObject.fromObject(eqs);
		return rtnObj.toString();
	}

	public List<String> getQuestionOptionsList(KmPindagateQuestion question) {
		return null;
	}

	public List<String> getQuestionNameList(KmPindagateQuestion question) {
		return null;
	}

	public int getColspan(KmPindagateQuestion question) {
		return 1;
	}

	public int getRowspan() {
		return 1;
	}

	@Override
	public List<Double> statisticsScore(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber) throws Exception {
		return null;
	}
}
