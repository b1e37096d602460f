/*
 * Computes and holds the statistics for a single-choice matrix question. saveStatisticSourceData
 * stores each answer part as its own source row. statistics turns a map of per-cell counts into
 * JSON built from this class's own properties, which SingleMatrixHelper later parses back with
 * JSONObject.toBean. getColspan, getQuestionNameList and statistics re-parse the question
 * definition JSON into SingleMatrixType on every call.
 */
package com.selnotix.kmss.km.pindagate.questiontype.singlematrix;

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

/**
 * 表格单选题统计信息<br>
 */
public class SingleMatrixStatistic implements IKmPindagateQuestionStatistic {

	private final Log logger = LogFactory.getLog(getClass());

	/**
	 * 参与人数
	 */
	int participateNumber = 0;
	/**
	 * 跳过人数
	 */
	int notInvolvedNumber = 0;
	/**
	 * 选项之间的统计数据
	 */
	List<List<String>> items = new ArrayList<List<String>>();
	/**
	 * 列标签
	 */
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

	public List<List<String>> getItems() {
		return items;
	}

	public void setItems(List<List<String>> items) {
		this.items = items;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public int getRowspan() {
		// 此处固定为2
		return 2;
	}

	/**
	 * This parses the definition each call and returns the number of row labels. Each of those
	 * becomes one column in the summary table.
	 */
	public int getColspan(KmPindagateQuestion question) {
		// 此处为表格单选题小题(行标签)的数量
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		SingleMatrixType smt = (SingleMatrixType) JSONObject.toBean(jsonObj,
				SingleMatrixType.class);
		return smt.getItems().size();
	}

	public List<String> getQuestionNameList(KmPindagateQuestion question) {
		// 问卷每个小题的问题名称（不是问卷名）
		List<String> rtnList = new ArrayList<String>();
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		SingleMatrixType smt = (SingleMatrixType) JSONObject.toBean(jsonObj,
				SingleMatrixType.class);
		// A null or empty row entry adds an empty name, so the returned list always has as many
		// entries as getColspan counts.
		for (int i = 0; i < smt.getItems().size(); i++) {
			List<String> item = smt.getItems().get(i);
			if (item != null && !item.isEmpty())
				rtnList.add(item.get(0));
			else
				rtnList.add("");
		}
		return rtnList;
	}

	public List<String> getQuestionOptionsList(KmPindagateQuestion question) {
		return null;
	}

	/**
	 * 保存统计源数据 - 答案按";"拆分，每个答案一条记录
	 */
	public void saveStatisticSourceData(KmPindagateQuestionRes res,
			KmPindagateQuestion question, Connection connection)
			throws Exception {
		PreparedStatement ps = null;
		try {
			// A null or empty answer writes nothing and prepares no statement.
			if (StringUtil.isNotNull(res.getFdAnswer())) {
				String sql = "INSERT INTO km_pindagate_statistic_sources "
						+ "( fd_id,fd_action_id,fd_response_id,"
						+ " fd_question_id, fd_option ) "
						+ "VALUES (?,?,?,?,?)";
				ps = connection.prepareStatement(sql);
				// Each ';'-separated part becomes one batched row with a fresh id, all sharing the
				// same action, response and question ids. For example, answer "a;b" inserts two
				// rows.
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
			// The failure is logged and rethrown wrapped. The statement is closed in finally,
			// while the connection stays with the caller.
			logger.error("保存数据出现异常：" + e);
			throw new Exception(e);
		} finally {
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * 返回JSON格式的统计结果：参与人数、跳过人数、列标签及每个选项下各小题的选择人数
	 */
	public String statistics(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber)
			throws Exception {
		// For example, with 2 row labels and 3 options, the result has options = [subject, row0,
		// row1] and 3 items, each [optionLabel, count "0_i", count "1_i"].
		List<List<String>> items = new ArrayList<List<String>>();
		List<String> options = new ArrayList<String>();
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		SingleMatrixType smt = (SingleMatrixType) JSONObject.toBean(jsonObj,
				SingleMatrixType.class);
		options.add(smt.getSubject());
		String key = "";
		for (int i = 0; i < smt.getOptions().size(); i++) {
			List<String> item = new ArrayList<String>();
			item.add(smt.getOptions().get(i).get(0));
			for (int j = 0; j < smt.getItems().size(); j++) {
				// The map key is row-label index, underscore, option index. A null map or an
				// absent key gives "0", so every cell is a numeric string.
				key = String.valueOf(j) + "_" + String.valueOf(i);
				if (map != null && map.get(key) != null) {
					item.add(map.get(key).toString());
				} else {
					item.add("0");
				}
				// Row labels are collected only on the first option pass to avoid duplicates. With
				// no options, options holds only the subject.
				if (i==0) {
					options.add(smt.getItems().get(j).get(0));
				}
			}
			items.add(item);
		}
		SingleMatrixStatistic sms = new SingleMatrixStatistic();
		// A null participant count is treated as 0.
		participateNumber = participateNumber == null ? 0 : participateNumber;
		sms.setParticipateNumber(participateNumber);
		// The skipped count is the survey's participant number minus those who answered, for
		// example 20 - 12 = 8. It stays 0 when the survey has no participant number.
		if (question.getKmPindagateMain().getFdParticipantNum() != null)
			sms.setNotInvolvedNumber(question.getKmPindagateMain()
					.getFdParticipantNum().intValue()
					- participateNumber.intValue());
		sms.setItems(items);
		sms.setOptions(options);
		// json-lib serializes the new bean's readable properties, so the JSON keys follow this
		// class's getters.
		JSONObject rtnObj = JSONObject.fromObject(sms);
		return rtnObj.toString();
	}
	
	public List<Double> statisticsScore(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber)
			throws Exception {
		return null;
	}
}
