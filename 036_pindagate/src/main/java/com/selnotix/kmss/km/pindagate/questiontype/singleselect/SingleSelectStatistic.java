/*
 * Computes and carries statistics for single-select questions. saveStatisticSourceData inserts one
 * km_pindagate_statistic_sources row per non-empty answer. statistics then takes a count map keyed
 * by option index, plus "other", and builds parallel header and value lists. It serializes them to
 * JSON together with the response and skip counts. SingleSelectHelper parses that JSON back into
 * this class for the Excel export. The remaining interface methods return the constant 1 or null.
 */
package com.selnotix.kmss.km.pindagate.questiontype.singleselect;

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

public class SingleSelectStatistic implements IKmPindagateQuestionStatistic{

	private final Log logger = LogFactory.getLog(getClass());
	int participateNumber = 0;// 有多少人参与这个调查 ，就是应答值
	int notInvolvedNumber = 0;// 有多少人没参与这个调查 ，就是跳过值
	/**
	 * Index 0 is an empty placeholder; later entries are counts as strings.
	 */
	List<String> items = new ArrayList<String>(); // 表格显示
	/**
	 * Index 0 is the question subject; later entries are option labels, then the "other" text if
	 * enabled.
	 */
	List<String> options = new ArrayList<String>(); // 表格头显示
	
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
			KmPindagateQuestion question, Connection conn) throws Exception {
		PreparedStatement stmt = null;

		try {
			// An empty answer writes nothing, so it never reaches the count map.
			if(StringUtil.isNotNull(res.getFdAnswer())){
				if (logger.isDebugEnabled()) {
	                String logMessage = "开始添加统计数据 fdResponseId:" + res.getFdQuetionairRes().getFdId() + " ;fdQuestionId:" + question.getFdId() + " ;fdActionId:" + question.getKmPindagateMain().getFdId();
	                logger.debug(logMessage);
				}
				String sql = "INSERT INTO km_pindagate_statistic_sources (fd_id,fd_action_id,fd_response_id, fd_question_id, fd_option ) VALUES (?,?,?,?,?)";
				stmt = conn.prepareStatement(sql);
				// Each inserted row gets a freshly generated id.
				stmt.setString(1, IDGenerator.generateID());
				stmt.setString(2,
						question.getKmPindagateMain().getFdId());
				stmt.setString(3,
						res.getFdQuetionairRes().getFdId());
				stmt.setString(4, question.getFdId());
				// The raw answer string is stored as fd_option.
				stmt.setString(5, res.getFdAnswer());
				stmt.executeUpdate();
        		
		    }
		} catch (Exception e) {
			logger.error("添加统计数据异常："+e);
			// The failure is logged and rethrown wrapped, so the caller's use of the connection
			// sees the error.
			throw new Exception(e);
		} finally {

			// Only the statement is closed; the connection stays open for the caller.
			if (stmt !=null) {
				stmt.close();
			}

		}
	}
	@Override
	public String statistics(KmPindagateQuestion question, Map<String,Long> map, Integer participateNumber)
			throws Exception {
		List<String> items = new ArrayList<String>(); // 表格显示
		// The placeholder keeps items index-aligned with options, whose index 0 is the subject.
		items.add("");
		List<String> options = new ArrayList<String>(); // 表格头显示
		String fdQuestionDef = question.getFdQuestionDef();// 获取题目定义.
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		SingleSelectType sst =  (SingleSelectType) JSONObject.toBean(jsonObj, SingleSelectType.class);
		options.add(sst.getSubject());
		String key = "";
		// Map keys are option positions as strings, and only the first element of each option list
		// is used as its label. Example: two options and map {"0":5} give items ["", "5", "0"].
		for(int i = 0; i<sst.getItems().size(); i++){
			List<String> option = sst.getItems().get(i);
			options.add(option.get(0));
			key = String.valueOf(i);
			if(map!=null && map.get(key) != null){
				items.add(map.get(key).toString());
			}else{
				items.add("0");
			}
		}
		//“其它选项的统计”
		if(sst.isAutoAddOther()){
			options.add(sst.getOtherText());
			if(map!=null && map.get("other") != null){
				items.add(map.get("other").toString());
			}else{
				items.add("0");
			}
		}
		
		SingleSelectStatistic sss = new SingleSelectStatistic();
		// 推广行为参与总人数减去统计应答值，剩余值就是跳过值
		// 应答值为空时按0计算
		participateNumber = participateNumber == null ? 0 : participateNumber;
		sss.setParticipateNumber(participateNumber);
		// Skip count is the main record's participant number minus responses, for example 20 − 12
		// = 8. If that number is null, the skip count stays at its default 0.
		if (question.getKmPindagateMain().getFdParticipantNum() != null){
			sss.setNotInvolvedNumber(question.getKmPindagateMain()
				.getFdParticipantNum() - participateNumber);
		}
		
		sss.setItems(items);
		sss.setOptions(options);
		sss.setParticipateNumber(participateNumber);
		// The bean's properties are read into JSON, which SingleSelectHelper turns back into this
		// class.
		JSONObject rtnObj = JSONObject.fromObject(sss);
		return rtnObj.toString();

	}

	@Override
	public List<Double> statisticsScore(KmPindagateQuestion question,
			Map<String, Long> result, Integer tableNum) throws Exception {
		// Score statistics are not produced for this type and return null.
		return null;
	}


	@Override
	public List<String> getQuestionOptionsList(KmPindagateQuestion question) {
		// Returns null for this type.
		return null;
	}
	
	

}
