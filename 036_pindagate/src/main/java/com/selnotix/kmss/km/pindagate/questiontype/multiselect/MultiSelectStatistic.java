/*
 * Computes and carries per-option counts for a multi-select question. statistics turns a map of
 * answer keys to counts into two parallel lists, option texts and count strings, and returns a new
 * instance serialised as JSON. MultiSelectHelper reads that JSON back into this class with
 * JSONObject.toBean, which relies on the plain getters and setters. saveStatisticSourceData writes
 * one source row per chosen value of a response.
 */
package com.selnotix.kmss.km.pindagate.questiontype.multiselect;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionStatistic;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiSelectStatistic implements IKmPindagateQuestionStatistic {

	private final Log logger = LogFactory.getLog(this.getClass());
	/**
	 * Respondents for the question; notInvolvedNumber is the survey's participant count minus
	 * this, and stays 0 when the survey has no participant count.
	 */
	int participateNumber = 0;
	int notInvolvedNumber = 0;
	/**
	 * items and options run in parallel: index 0 holds an empty count and the subject
	 * respectively.
	 */
	List<String> items = new ArrayList<String>();
	List<String> options = new ArrayList<String>();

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

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	/**
	 * Fixed layout values and null lists; the question argument is not used.
	 */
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

	/**
	 * Inserts one row per value of the semicolon-separated answer, all in one JDBC batch on the
	 * caller's connection, which stays open. Each row gets a new id, the survey id, the response
	 * id, the question id and the value. When StringUtil.isNotNull rejects the answer, nothing is
	 * written.
	 */
	@Override
	public void saveStatisticSourceData(KmPindagateQuestionRes res, KmPindagateQuestion question,
			Connection connection)
					throws Exception {
		PreparedStatement ps = null;
		try {
			if (StringUtil.isNotNull(res.getFdAnswer())) {
				String sql = "INSERT INTO km_pindagate_statistic_sources ( fd_id,fd_action_id,fd_response_id, fd_question_id, fd_option ) VALUES (?,?,?,?,?)";
				ps = connection.prepareStatement(sql);
				// String.split drops trailing empty parts, so "0;2;" inserts two rows, "0" and
				// "2".
				String[] answers = res.getFdAnswer().split(";");
				for (String answer : answers) {
					ps.setString(1, IDGenerator.generateID());
					ps.setString(2, question.getKmPindagateMain().getFdId());
					ps.setString(3, res.getFdQuetionairRes().getFdId());
					ps.setString(4, question.getFdId());
					ps.setString(5, answer);
					ps.addBatch();
				}
				ps.executeBatch();
			}
		} catch (Exception e) {
			logger.error("保存数据出现异常：" + e);
			throw new Exception(e);
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * 统计问题的各个答案在数据库表中的个数
	 *
	 * @param question:问题
	 * @param map:由答案的选项值（其他答案为other）构成的key以及其在数据库表中所占的个数
	 * @param participateNumber:参与答题的人数
	 * @return 把统计的相关参数写入实体类MultiSelectStatistic中，并用JSON返回
	 */
	@Override
	public String statistics(KmPindagateQuestion question, Map<String, Long> map, Integer participateNumber) throws Exception {
		// The empty first entry keeps items[i] aligned with options[i], whose index 0 is the
		// subject.
		List<String> items = new ArrayList<String>();
		items.add("");
		List<String> options = new ArrayList<String>();
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		MultiSelectType mst = (MultiSelectType) JSONObject.toBean(jsonObj,
				MultiSelectType.class);
		options.add(mst.getSubject());
		String key = "";
		// Map keys are item indexes as strings, and a null map or missing key counts as 0.
		// Example: three items, map {"0":4,"2":1,"other":2} and autoAddOther give options
		// [subject, a, b, c, otherText] and items ["", "4", "0", "1", "2"].
		for (int i = 0; i < mst.getItems().size(); i++) {
			List<String> option = mst.getItems().get(i);
			options.add(option.get(0));
			key = String.valueOf(i);
			if (map != null && map.get(key) != null) {
				items.add(map.get(key).toString());
			} else {
				items.add("0");
			}
		}
		if (mst.isAutoAddOther()) {
			options.add(mst.getOtherText());
			if (map != null && map.get("other") != null) {
				items.add(map.get("other").toString());
			} else {
				items.add("0");
			}
		}
		MultiSelectStatistic mss = new MultiSelectStatistic();
		// A null participant count is taken as 0; a survey of 20 participants with 12 answering
		// gives notInvolvedNumber 8.
		participateNumber = (participateNumber == null) ? 0 : participateNumber;
		mss.setParticipateNumber(participateNumber);
		if (question.getKmPindagateMain().getFdParticipantNum() != null) {
			mss.setNotInvolvedNumber(question.getKmPindagateMain().getFdParticipantNum().intValue()
					- participateNumber.intValue());
		}
		mss.setItems(items);
		mss.setOptions(options);
		JSONObject rtnObj = JSONObject.fromObject(mss);
		return rtnObj.toString();
	}

	/**
	 * This type has no score or option list here; both methods return null.
	 */
	@Override
	public List<Double> statisticsScore(KmPindagateQuestion question, Map<String, Long> map, Integer participateNumber) throws Exception {
		return null;
	}
	@Override
	public List<String> getQuestionOptionsList(KmPindagateQuestion question) {
		return null;
	}

}
