/*
 * Turns matrix fill-in responses into stored source rows and into a JSON summary of per-item
 * counts. saveStatisticSourceData writes one batch row per answer segment. statistics later
 * receives counts keyed by item index, plus "other", and builds two parallel lists, one of labels
 * and one of counts. It then serializes a fresh instance of this class. The fields of the instance
 * it is called on only carry that summary, and none of the interface methods read them.
 */
package com.selnotix.kmss.km.pindagate.questiontype.matrixfilled;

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

public class MatrixFilledStatistic implements IKmPindagateQuestionStatistic {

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
	 * Count strings kept in step with options: index 0 is a blank placed under the subject, and
	 * index k+1 is the count for item k.
	 */
	List<String> items = new ArrayList();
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

	@Override
	public int getRowspan() {
		return 2;
	}

	@Override
	public int getColspan(KmPindagateQuestion question) {
		// Parses the question definition JSON and returns one column per defined item.
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		MatrixFilledType smt = (MatrixFilledType) JSONObject
				.toBean(jsonObj, MatrixFilledType.class);
		return smt.getItems().size();
	}

	@Override
	public List<String> getQuestionNameList(
			KmPindagateQuestion question) {
		List<String> rtnList = new ArrayList();
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		MatrixFilledType smt = (MatrixFilledType) JSONObject
				.toBean(jsonObj, MatrixFilledType.class);
		// Every item gets an entry, blank when its list is null or empty, so positions here match
		// the item indexes used as count keys.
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
			// A response whose answer StringUtil.isNotNull rejects writes nothing. The statement
			// is closed in finally, but the connection belongs to the caller and stays open.
			if(StringUtil.isNotNull(res.getFdAnswer())) {
				String sql = "INSERT INTO km_pindagate_statistic_sources "
						+ "(fd_id,fd_action_id,fd_response_id, fd_question_id, fd_option ) VALUES (?,?,?,?,?)";
				ps = connection.prepareStatement(sql);

				String[] answers = res.getFdAnswer().split(";");
				for (String answer : answers) {
					
					ps.setString(1, IDGenerator.generateID());
					ps.setString(2, question.getKmPindagateMain().getFdId());
					ps.setString(3, res.getFdQuetionairRes().getFdId());
					ps.setString(4, question.getFdId());
					// Only the text before the first ':' is stored; a segment with no ':' is
					// stored whole. For example "0:abc;1:def" stores "0" and "1".
					String[] answerSplit = answer.split(":");
					ps.setString(5, answerSplit[0]);

					ps.addBatch();
				}
				ps.executeBatch();
			}
		} catch (Exception e) {
			logger.error("保存数据出现异常："+e);
			// The failure is logged and then rethrown wrapped, so the caller still sees it.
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

		List<String> items = new ArrayList();
		// A blank first count lines up with the subject that is added first to options.
		items.add("");
		List<String> options = new ArrayList();

		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		MatrixFilledType sst = (MatrixFilledType) JSONObject
				.toBean(jsonObj, MatrixFilledType.class);
		options.add(sst.getSubject());
		String key = "";

		for (int i = 0; i < sst.getItems().size(); i++) {
			List<String> option = sst.getItems().get(i);
			options.add(option == null || option.isEmpty() ? "" : option.get(0));
			key = String.valueOf(i);
			// Items with no count in the map, or every item when the map is null, get "0". For
			// example, two items and map {"0":3} give counts ["", "3", "0"].
			if (map != null && map.get(key) !=null) {
				items.add(map.get(key).toString());
			} else {
				items.add("0");
			}
		}

		// The "other" column is appended only when the definition enables it, and its count comes
		// from the "other" key.
		if (sst.isAutoAddOther()) {
			options.add(sst.getOtherText());
			if (map != null&& map.get("other") !=null ) {
					items.add(map.get("other").toString());
				}
			else {
				items.add("0");
			}
		}
		MatrixFilledStatistic sss = new MatrixFilledStatistic();
		participateNumber = participateNumber == null ? 0 : participateNumber;
		sss.setParticipateNumber(participateNumber);
		// The skip count is total participants minus responders, for example 10 − 4 = 6. When the
		// total is null it stays 0.
		if (question.getKmPindagateMain().getFdParticipantNum() != null) {
			sss.setNotInvolvedNumber(
					question.getKmPindagateMain().getFdParticipantNum()
							- participateNumber);
		}
		sss.setItems(items);
		sss.setOptions(options);
		sss.setParticipateNumber(participateNumber);

		JSONObject rtnObj = JSONObject.fromObject(sss);

		return rtnObj.toString();

	}

	@Override
	public List<Double> statisticsScore(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber) throws Exception {
		return null;
	}

}
