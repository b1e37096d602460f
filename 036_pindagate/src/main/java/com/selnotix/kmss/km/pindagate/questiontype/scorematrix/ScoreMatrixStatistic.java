/*
 * Computes score-matrix statistics and also serves as the bean those statistics are serialized to
 * and read back from. saveStatisticSourceData writes one source row per ';'-separated answer
 * segment. statistics turns a map of selection counts keyed "itemIndex_optionIndex" into a JSON
 * string with participate and not-involved counts, a header list and one row per score option.
 * statisticsScore turns the same kind of map into a weighted average per item. Each method
 * re-parses the question's fdQuestionDef JSON into ScoreMatrixType, so item and option indices
 * follow the definition's order.
 */
package com.selnotix.kmss.km.pindagate.questiontype.scorematrix;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionStatistic;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScoreMatrixStatistic implements IKmPindagateQuestionStatistic {

	private final Log logger = LogFactory.getLog(getClass());
	// 回复数
	int participateNumber = 0;
	// 未参与人数
	int notInvolvedNumber = 0;

	/**
	 * One row per score option: element 0 is the option label with its score, followed by one
	 * selection count per item, all stored as strings.
	 */
	List<List<String>> items = new ArrayList<List<String>>();
	/**
	 * Header row: the matrix subject first, then each item's title in definition order.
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

	@Override
	public int getRowspan() {

		return 2;
	}

	/**
	 * 获取当前评分矩阵题的项目个数
	 * 
	 * @param question
	 * @return
	 */
	@Override
	public int getColspan(KmPindagateQuestion question) {
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		ScoreMatrixType smt = (ScoreMatrixType) JSONObject.toBean(jsonObj, ScoreMatrixType.class);
		// Counts the items in the definition, which matches the number of per-item columns that
		// statistics produces.
		return smt.getItems().size();
	}
	
	/**
	 * 获取当前评分矩阵题所有的项目名称
	 * 
	 * @param question
	 * @return
	 */
	@Override
	public List<String> getQuestionNameList(KmPindagateQuestion question) {
		List<String> rtnList= new ArrayList<String>();
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		ScoreMatrixType smt = (ScoreMatrixType) JSONObject.toBean(jsonObj,
				ScoreMatrixType.class);
		for(int i=0;i<smt.getItems().size();i++){
			List<String> item = smt.getItems().get(i);
			// A null or empty item still yields an empty name, so positions in the returned list
			// stay aligned with item indices.
			if(item!=null&&!item.isEmpty()){
				rtnList.add(item.get(0));
			}else{
				rtnList.add("");
			}
		}
		return rtnList;
	}
	
	@Override
	public List<String> getQuestionOptionsList(KmPindagateQuestion question) {
		return null;
	}

	/**
	 * 保存问题填写的数据至统计信息中
	 */
	@Override
	public void saveStatisticSourceData(KmPindagateQuestionRes res,
			KmPindagateQuestion question, Connection connection) throws Exception {
		PreparedStatement ps = null;
		try {
			// Nothing is written when StringUtil.isNotNull rejects the answer. Otherwise each
			// ';'-separated segment becomes its own row; for example, "a;b" gives two rows that
			// share the action, response and question ids but have fresh generated ids.
			if (StringUtil.isNotNull(res.getFdAnswer())) {
				String sql = "INSERT INTO km_pindagate_statistic_sources ( fd_id,fd_action_id,fd_response_id, fd_question_id, fd_option ) VALUES (?,?,?,?,?)";
				ps = connection.prepareStatement(sql);
				String[] ss = res.getFdAnswer().split(";");
				for(String answer:ss){
					ps.setString(1, IDGenerator.generateID());
					ps.setString(2, question.getKmPindagateMain().getFdId());
					ps.setString(3, res.getFdQuetionairRes().getFdId());
					ps.setString(4, question.getFdId());
					ps.setString(5, answer);
					ps.addBatch();
				}
				// All rows go out in a single batch. The connection is neither committed nor
				// closed here; only the statement is closed, in finally.
				ps.executeBatch();
			}
		} catch (Exception e) {
			// The failure is logged and rethrown wrapped in a plain Exception, so callers see the
			// original only as its cause.
			logger.error("保存数据出现异常：" + e);
			throw new Exception(e);
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Example: options [["Good","5"],["Bad","1"]], three items and the map {"0_0":4, "2_0":1} give
	 * the rows ["Good(5…)","4","0","1"] and ["Bad(1…)","0","0","0"]. A missing key or a null map
	 * counts as 0.
	 */
	@Override
	public String statistics(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber) throws Exception {
		//拉取list格式的统计信息
		List<List<String>> items = new ArrayList<List<String>>();
		List<String> options = new ArrayList<String>();
		//取得类型信息
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		ScoreMatrixType smt = (ScoreMatrixType) JSONObject.toBean(jsonObj,
				ScoreMatrixType.class);
		//设定请参照的选项的标题
		options.add(smt.getSubject());
		String key = "";
		//根据选项的个数为依据，生成数组
		for(int i=0;i<smt.getOptions().size();i++){
			List<String> item = new ArrayList<String>();
			//取得每个选项的内容和分值
			item.add(smt.getOptions().get(i).get(0) + "(" + smt.getOptions().get(i).get(1) + ResourceUtil.getString("kmPindagateResponse.points","km-pindagate")+")");
			
			//将具体项目对应的各分数的选择者人数放入item中
			for(int j=0;j<smt.getItems().size();j++){
				// The outer loop runs over options and the inner loop over items, so the key is
				// "item_option" even though i is the option index here.
				key = String.valueOf(j) + "_" + String.valueOf(i);
				if(map!=null&&map.get(key)!=null){
					item.add(map.get(key).toString());
				}else{
					//没有选中用0代替
					item.add("0");
				}
				// Item titles are collected only on the first option pass, so each title appears
				// once; every item needs a title at index 0. With no options defined, options
				// holds only the subject.
				if(i==0){
					//取得项目的"标题"
					options.add(smt.getItems().get(j).get(0));
				}
			}
			items.add(item);
		}
		// A fresh instance carries the result, so this object's own fields are left unchanged.
		ScoreMatrixStatistic sms = new ScoreMatrixStatistic();
		// A null participant count is treated as 0. notInvolvedNumber stays 0 when the survey has
		// no participant total.
		participateNumber = participateNumber == null ? 0 : participateNumber;
		sms.setParticipateNumber(participateNumber);
		if(question.getKmPindagateMain().getFdParticipantNum()!=null){
			sms.setNotInvolvedNumber((question.getKmPindagateMain().getFdParticipantNum()-participateNumber));
		}
		sms.setItems(items);
		sms.setOptions(options);
		JSONObject rtnObj = JSONObject.fromObject(sms);
		return rtnObj.toString();
	}
	
	@Override
	public List<Double> statisticsScore(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber) throws Exception {
		//取得类型信息
		String fdQuestionDef = question.getFdQuestionDef();
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		ScoreMatrixType smt = (ScoreMatrixType) JSONObject.toBean(jsonObj,
				ScoreMatrixType.class);
		// Averages are produced only when a participant count is given and the definition enables
		// showAverage; otherwise null is returned.
		if(participateNumber!=null&&smt.isShowAverage()){
			// Values pass through Double.toString into BigDecimal, so the products and the sum
			// keep exact decimal digits until the final rounding.
			BigDecimal b2 = new BigDecimal(Double.toString(participateNumber));
			List<Double> averages = new ArrayList<Double>();
			String key = "";
			for(int i=0;i<smt.getItems().size();i++){
				BigDecimal sum = new BigDecimal(0);
				double average=0;
				for(int j=0;j<smt.getOptions().size();j++){
					key = String.valueOf(i) + "_" + String.valueOf(j);
					if(map!=null&&map.get(key)!=null){
						BigDecimal personCount = new BigDecimal(Double.toString(map.get(key)));
						// The option score at index 1 is parsed as a double, so a non-numeric
						// score throws NumberFormatException.
						BigDecimal scoreInfo = new BigDecimal(Double.toString(Double.parseDouble(smt.getOptions().get(j).get(1))));
						sum = sum.add(personCount.multiply(scoreInfo));
					}
				}
				//保留一位小数点
				if(participateNumber!=0){
					average = sum.divide(b2,1, BigDecimal.ROUND_HALF_UP).doubleValue();
				}
				averages.add(average);
			}
			return averages;
		}
		return null;
	}

}
