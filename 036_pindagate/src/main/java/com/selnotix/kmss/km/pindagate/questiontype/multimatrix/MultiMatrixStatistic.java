/*
 * Turns multi-matrix responses into stored source rows and into a JSON summary.
 * saveStatisticSourceData writes one batch row per ';'-separated answer part. statistics later
 * receives counts keyed "item_option" by index and builds one table row per option, then
 * serializes a fresh instance of this class. The export helper turns that JSON back into this
 * class through its setters. The fields of the instance it is called on are never read by the
 * interface methods.
 */
package com.selnotix.kmss.km.pindagate.questiontype.multimatrix;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.questiontype.singlematrix.SingleMatrixType;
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

public class MultiMatrixStatistic implements IKmPindagateQuestionStatistic {

	private final Log logger = LogFactory.getLog(getClass());

	/**
	 * 参与人数
	 */
	int participateNumber = 0;
	/**
	 * 未选人数
	 */
	int notInvolvedNumber = 0;
	/**
	 * One inner list per option: the option's label followed by one count string per item, in item
	 * order.
	 */
	List<List<String>> items = new ArrayList<List<String>>();
	/**
	 * Header labels: the subject first, then one label per item.
	 */
	List<String> options = new ArrayList();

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

	@Override
	public int getRowspan() {
		return 2;
	}

	/**
	 * Parses the definition as SingleMatrixType, the parent of MultiMatrixType, and returns one
	 * column per item.
	 */
	@Override
	public int getColspan(KmPindagateQuestion question) {
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		SingleMatrixType smt = (SingleMatrixType) JSONObject
				.toBean(jsonObj, SingleMatrixType.class);
		return smt.getItems().size();
	}

	@Override
	public List<String> getQuestionNameList(
			KmPindagateQuestion question) {
		List<String> rtnList = new ArrayList();
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		SingleMatrixType smt = (SingleMatrixType) JSONObject
				.toBean(jsonObj, SingleMatrixType.class);
		// Blank entries for null or empty items keep positions aligned with item indexes.
		for (int i = 0; i < smt.getItems().size(); i++) {
			List<String> item = smt.getItems().get(i);
			if (item == null || item.isEmpty()) {
				rtnList.add("");
			}else{
				rtnList.add(item.get(0));
			}
		}
		return rtnList;
	}

	@Override
	public List<String> getQuestionOptionsList(
			KmPindagateQuestion question) {
		return null;
	}

	@Override
	public void saveStatisticSourceData(
			KmPindagateQuestionRes res, KmPindagateQuestion question,
			Connection connection) throws Exception {
		// 执行insert语句
		PreparedStatement ps = null;
		try {
			if(StringUtil.isNotNull(res.getFdAnswer())) {
				String sql = "INSERT INTO km_pindagate_statistic_sources "
						+ "( fd_id,fd_action_id,fd_response_id, fd_question_id, fd_option ) VALUES (?,?,?,?,?)";
				ps = connection.prepareStatement(sql);

				// Each segment is stored whole, so multiple selections become multiple rows for
				// the same response and question.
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
			logger.error("保存数据出现异常："+e);
			throw new Exception(e);
		} finally {
			if (ps != null) {
				ps.close();
			}

		}

	}

	@Override
	public String statistics(
			KmPindagateQuestion question, Map<String, Long> map, Integer participateNumber)
			throws Exception {

		List<List<String>> items = new ArrayList<List<String>>();
		List<String> options = new ArrayList();

		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		MultiMatrixType mmt = (MultiMatrixType) JSONObject
				.toBean(jsonObj, MultiMatrixType.class);
		options.add(mmt.getSubject());
		String key = "";

		// Key "j_i" holds the count for item j under option i, and missing keys give "0". For
		// example, 2 options and 3 items give 2 rows of 4 strings each, and key "2_1" fills the
		// last cell of row 1.
		for (int i = 0; i < mmt.getOptions().size(); i++) {
			List<String> item = new ArrayList();
			item.add(mmt.getOptions().get(i).get(0));
			for(int j=0; j<mmt.getItems().size();j++){
				key = String.valueOf(j) + "_"+String.valueOf(i);
				if (map != null && map.get(key) != null) {
					item.add(map.get(key).toString());
				} else {
					item.add("0");
				}
				// Item labels are collected only during the first option pass. With no options at
				// all, the header holds only the subject.
				if(i==0){
					options.add(mmt.getItems().get(j).get(0));
				}
			}
			items.add(item);
		}
		MultiMatrixStatistic mms = new MultiMatrixStatistic();
		participateNumber = participateNumber == null ? 0 : participateNumber;
		mms.setParticipateNumber(participateNumber);

		// The skip count is total participants minus responders. It stays 0 when the total is
		// null.
		if (question.getKmPindagateMain().getFdParticipantNum() != null) {
			mms.setNotInvolvedNumber(question.getKmPindagateMain()
					.getFdParticipantNum() - participateNumber);
		}
		mms.setItems(items);
		mms.setOptions(options);

		JSONObject rtnObj = JSONObject.fromObject(mms);

		return rtnObj.toString();
	}

	@Override
	public List<Double> statisticsScore(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber) throws Exception {
		return null;
	}

}
