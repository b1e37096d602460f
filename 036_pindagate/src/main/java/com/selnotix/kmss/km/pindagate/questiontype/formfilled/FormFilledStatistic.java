/*
 * Turns a form-fill question into a table of counts: statistics() reads the question definition
 * JSON into FormFilledType, makes one table row per definition option and one column per
 * definition item, and fills each cell from the count map keyed "column_row". The result is
 * serialized through a fresh instance of this class, so its fields and getters set the JSON shape.
 * saveStatisticSourceData() separately stores one source row for each answer piece of a response.
 * getQuestionOptionsList() supplies the row labels with a leading table label.
 */
package com.selnotix.kmss.km.pindagate.questiontype.formfilled;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionStatistic;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormFilledStatistic implements IKmPindagateQuestionStatistic {
	
	private final Log logger = LogFactory.getLog(getClass());
	//参与人数
	int participateNumber = 0;

	//未参与人数
	int notInvolvedNumber = 0;

	//统计表数据
	List<List<String>> items = new ArrayList<List<String>>();

	//表头数据
	List<String> options =  new ArrayList<String>();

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
		return 1;
	}

	@Override
	public int getColspan(KmPindagateQuestion question) {
		return 1;
	}

	@Override
	public List<String> getQuestionNameList(KmPindagateQuestion question) {
		// Returns null; this type supplies no question name list.
		return null;
	}

	@Override
	public List<String> getQuestionOptionsList(KmPindagateQuestion question) {
	    // The first entry is the localized table label, followed by one label per definition
	    // option taken from the first string of that option's list, or "" when the list is null or
	    // empty. For example, options [["Row A"],[]] give [label, "Row A", ""].
	    List<String> rtnList = new ArrayList<String>();
        //题目选项，json格式
        String fdQuestionDef = question.getFdQuestionDef();
        //格式化json
        JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
        //转换为题目定义对象
        FormFilledType smt = (FormFilledType) JSONObject.toBean(jsonObj,FormFilledType.class);
        
        rtnList.add(ResourceUtil.getString("kmPindagateQuestion.statistic.questionOptionTable", "km-pindagate"));
        for(int i=0;i< smt.getOptions().size();i++){
            List<String> item = smt.getOptions().get(i);
            if(item == null || item.isEmpty()){
                rtnList.add("");
            } else {
                rtnList.add(item.get(0));
            }
        }
        return rtnList;
	}

	@Override
	public void saveStatisticSourceData(KmPindagateQuestionRes res,
			KmPindagateQuestion question, Connection connection) throws Exception {
		PreparedStatement ps = null;
		try {
			//批量新增问卷响应是明细数据
			if (!StringUtil.isNotNull(res.getFdAnswer())) {
				return;
			}
			String sql = "INSERT INTO km_pindagate_statistic_sources ( fd_id"
					+ ",fd_action_id,fd_response_id, fd_question_id, fd_option ) VALUES (?,?,?,?,?)";
			ps = connection.prepareStatement(sql);
			// Each answer piece becomes one batched INSERT. Every row shares the main, response
			// and question IDs and gets a freshly generated ID.
			String[] answers = FormFilledHelper.getAnswers(res.getFdAnswer());
			for (String answer : answers) {
				ps.setString(1, IDGenerator.generateID());
				ps.setString(2, question.getKmPindagateMain().getFdId());
				ps.setString(3, res.getFdQuetionairRes().getFdId());
				ps.setString(4, question.getFdId());
				//answer ：表格行:列
				String[] answerSplit = answer.split(":");
				// Only the text before the first colon is stored, so "a:b" stores "a". An answer
				// with no colon is stored whole.
				ps.setString(5, answerSplit[0]);
				ps.addBatch();
			}
			ps.executeBatch();			
		}  catch(Exception e) {
			// Any failure, including a batch error, is logged and rethrown wrapped. The finally
			// block closes the statement either way, while the connection is left to the caller.
			logger.error("保存数据出现异常：" + e);			
			throw new Exception(e);
		} finally {
			if(ps != null){
				ps.close();
			}
		}
		
	}

	@Override
	public String statistics(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber) throws Exception {
		List<List<String>> items = new ArrayList<List<String>>();
		List<String> options =  new ArrayList<String>();
		//题目选项，json格式
		String fdQuestionDef = question.getFdQuestionDef();
		//格式化json
		JSONObject jsonObj = JSONObject.fromObject(fdQuestionDef);
		//题目选项中获取各个选项名称
		FormFilledType smt = (FormFilledType) JSONObject.toBean(jsonObj,FormFilledType.class);
		//第一项题目名称
		options.add(smt.getSubject());
		String key = "";
		// Rows follow definition options and columns follow definition items. Header titles are
		// collected only while i is 0, so when there are no options the header holds just the
		// subject.
		for(int i=0;i< smt.getOptions().size();i++){
			List<String> item = new ArrayList<String>();
			List<String> option = smt.getOptions().get(i);
			//行标题
			item.add((option == null || option.isEmpty()) ? "" : option.get(0));
			for(int j=0;j<smt.getItems().size();j++){
				// The key is the column index, then the row index: item 2 of option 0 reads map
				// entry "2_0". A null map or a missing entry shows as "0".
				key = String.valueOf(j)+"_"+String.valueOf(i);
				//从map中取该选项的统计结果
				if(map==null||map.get(key)==null){
					item.add("0");
				}
				else{
					item.add(map.get(key).toString());
				}
				if(i==0){
					//标题栏选项拼接
					List<String> title = smt.getItems().get(j);
					options.add((title == null || title.isEmpty()) ? "" : title.get(0));
				}
			}
			items.add(item);
		}
		
		FormFilledStatistic sms = new FormFilledStatistic();
		// A null count is treated as 0 before it is stored and subtracted.
		participateNumber = participateNumber==null?0:participateNumber;
		//参与人数
		sms.setParticipateNumber(participateNumber);
		//未参与人数:调研总人数-参与人数
		if(question.getKmPindagateMain().getFdParticipantNum()!=null){
			// Without a total, notInvolvedNumber keeps its default 0. Otherwise, for example, 50
			// invited minus 12 participants gives 38.
			sms.setNotInvolvedNumber(question.getKmPindagateMain().getFdParticipantNum()-participateNumber);
		}
		//统计表数据
		sms.setItems(items);
		//标头数据
		sms.setOptions(options);

		// json-lib builds the object from the bean's getter properties.
		JSONObject rtnObj = JSONObject.fromObject(sms);
	        
        return rtnObj.toString();		
	}

	@Override
	public List<Double> statisticsScore(KmPindagateQuestion question,
			Map<String, Long> map, Integer participateNumber) throws Exception {
		// Returns null; no score list is produced for this type.
		return null;
	}

	
}
