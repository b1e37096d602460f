/*
 * Computes the statistic for a fill-in question, which is only two counts: how many people
 * answered and how many did not. statistics() builds a fresh instance, fills both counts and
 * returns it serialized as a JSON string. The other interface methods return a fixed 1 or null,
 * and saveStatisticSourceData stores nothing.
 */
package com.selnotix.kmss.km.pindagate.questiontype.fillquestions;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionStatistic;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 填空题的统计
 */
public class FillQuestionsStatistic implements IKmPindagateQuestionStatistic {
	// 实际参与数
	int participateNumber = 0;

	// 未参与数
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

	@Override
	public int getRowspan() {
		return 1;
	}

	@Override
	public int getColspan(KmPindagateQuestion question) {
		return 1;
	}

	@Override
	public List<String> getQuestionNameList(KmPindagateQuestion question) {
		return null;
	}

	@Override
	public void saveStatisticSourceData(KmPindagateQuestionRes res,
			KmPindagateQuestion question, Connection connection)
			throws Exception {
	}

	@Override
	public String statistics(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber) throws Exception {
		FillQuestionsStatistic eqs = new FillQuestionsStatistic();
		
		// A null participant count is treated as zero, so the unboxing below cannot fail.
		participateNumber = participateNumber==null ? 0 :participateNumber;
		eqs.setParticipateNumber(participateNumber);
		// The not-involved count is the survey's participant number minus the answer count; for
		// example, 50 minus 42 gives 8. When the survey has no participant number, it stays 0.
		if (question.getKmPindagateMain().getFdParticipantNum() != null) {
			eqs.setNotInvolvedNumber(question.getKmPindagateMain()
					.getFdParticipantNum().intValue()
					- participateNumber.intValue());
		}
		// The JSON keys come from the bean's getters, which is what lets JSONObject.toBean rebuild
		// an instance with the same counts.
		JSONObject rtnObj = JSONObject.fromObject(eqs);
		return rtnObj.toString();
	}

	@Override
	public List<Double> statisticsScore(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber) throws Exception {
		return null;
	}

	@Override
	public List<String> getQuestionOptionsList(KmPindagateQuestion question) {
		return null;
	}
}
