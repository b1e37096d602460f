/*
 * Aggregates answers to score questions. saveStatisticSourceData inserts one source row per
 * non-empty answer through a connection the caller supplies. statistics turns per-option counts
 * into a JSON snapshot of this class, and statisticsScore turns them into a weighted average. Both
 * read the count map keyed by item index as a string, and statistics also reads "other" for the
 * extra option. The class doubles as the bean that ScoreHelper rebuilds from that JSON, so its
 * property names form the stored format.
 */
package com.selnotix.kmss.km.pindagate.questiontype.score;

import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestion;
import com.selnotix.kmss.km.pindagate.model.KmPindagateQuestionRes;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateQuestionStatistic;
import com.selnotix.kmss.util.IDGenerator;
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

/**
 * 打分题统计类
 * 
 */
public class ScoreStatistic implements IKmPindagateQuestionStatistic {
	
    private final Log logger = LogFactory.getLog(getClass());

    int participateNumber = 0;  // 回應人數
    
    int notInvolvedNumber = 0;  // 未作答人數
    
    /**
     * Counts are kept as strings, and element 0 is an empty placeholder that matches the subject
     * at options index 0.
     */
    List<String> items = new ArrayList<String>();  //各选项人数
    
    List<String> options = new ArrayList<String>();  //题目及选项
    
    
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
		// Score questions always take a single cell in both directions.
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
     * 保存统计原始数据
     */
    @Override
    public void saveStatisticSourceData(KmPindagateQuestionRes answerRes, KmPindagateQuestion question, Connection conn)
            throws Exception {

        PreparedStatement ps = null;

        try {
            // 保存答案
            if (StringUtil.isNotNull(answerRes.getFdAnswer())) {
                String sql = "INSERT INTO km_pindagate_statistic_sources (fd_id,fd_action_id,fd_response_id, fd_question_id, fd_option ) VALUES (?,?,?,?,?)";
                ps = conn.prepareStatement(sql);
                ps.setString(1, IDGenerator.generateID());
                // The action id column receives the id of the owning survey main record.
                ps.setString(2, question.getKmPindagateMain().getFdId());
                ps.setString(3, answerRes.getFdQuetionairRes().getFdId());
                ps.setString(4, question.getFdId());
                ps.setString(5, answerRes.getFdAnswer());
                ps.executeUpdate();
            }
        } catch (Exception e) {
            // Logs the error and rethrows it wrapped, so the caller's transaction handling sees
            // the failure.
            logger.error("保存数据出现异常：" + e);
            throw new Exception(e);
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }
    
    /**
     * 统计
     */
    @Override
    public String statistics(KmPindagateQuestion question,Map<String,Long> map,Integer participateNumber) throws Exception {
    	List<String> items = new ArrayList<String>();
    	// The placeholder keeps items aligned with options, whose first entry is the subject.
    	items.add("");
    	List<String> options = new ArrayList<String>();
    	String questionDef = question.getFdQuestionDef();
    	JSONObject jsonObj = JSONObject.fromObject(questionDef);
		ScoreType st =(ScoreType) JSONObject.toBean(jsonObj,ScoreType.class);
		options.add(st.getSubject());
		String key ="";
		for (int i=0;i<st.getItems().size();i++) {
			List<String> option =(List) st.getItems().get(i);
			options.add(option.get(0));
			key =String.valueOf(i);
			// A null map or a missing key counts as "0", so every item still gets a column.
			if(map!=null&&map.get(key)!=null){
				items.add(map.get(key).toString());
			}else{
				items.add("0");
			}
		}
		// The other option, when enabled, always comes after the regular items.
		if(st.isAutoAddOther()){
			options.add(st.getOtherText());
			if(map!=null&&map.get("other")!=null){
				items.add(map.get("other").toString());
			}else{
				items.add("0");
			}
		}
		// A fresh instance is filled and serialized through its getters, so the state of this
		// object is not used.
		ScoreStatistic ss =new ScoreStatistic();
		participateNumber=participateNumber==null?0:participateNumber;
		ss.setParticipateNumber(participateNumber);
		if(question.getKmPindagateMain().getFdParticipantNum()!=null){
			// Example: 10 invited minus 7 responders gives 3 not involved. When the survey has no
			// participant count, the value stays 0.
			ss.setNotInvolvedNumber(question.getKmPindagateMain().getFdParticipantNum().intValue()-participateNumber.intValue());
		}
		ss.setItems(items);
		ss.setOptions(options);
		JSONObject rtnObj = JSONObject.fromObject(ss);
    	return rtnObj.toString();
    }
    
     /**
     * 统计平均分
     */
    @Override
    public List<Double> statisticsScore(KmPindagateQuestion question,Map<String,Long> map,Integer participateNumber) throws Exception {
    	String questionDef = question.getFdQuestionDef();
    	JSONObject jsonObj = JSONObject.fromObject(questionDef);
		ScoreType st =(ScoreType) JSONObject.toBean(jsonObj,ScoreType.class);
	    // A null result means no average, whether participants are unknown or the definition turns
	    // averages off.
	    if(participateNumber==null||!st.isShowAverage()){
	    	return null;
	    }
		List<Double> averages =new ArrayList<Double>();
		BigDecimal b2  = new BigDecimal(Double.toString(participateNumber));
		String key ="";
		BigDecimal sum =new BigDecimal(0);
		for (int i=0;i<st.getItems().size();i++) {
			key =String.valueOf(i);
			if(map!=null&&map.get(key)!=null){
				// Each score is element 1 of its item, parsed as a double, and a non-numeric score
				// throws. Counts under "other" are not included in the sum.
				BigDecimal personCount =new BigDecimal(Double.toString(map.get(key)));
				double parseInt =Double.parseDouble((String) ((List) st.getItems().get(i)).get(1));
			    BigDecimal scoreInfo =new BigDecimal(Double.toString(parseInt));
			    sum=sum.add(personCount.multiply(scoreInfo));
			}
		}
		
		// Average = sum(count × score) / participants, rounded half-up to one decimal. Example:
		// 3×5 + 2×4 = 23, and 23 / 5 = 4.6. A zero participant count gives 0.
		double averageScore=0;
		if(participateNumber!=0){
			averageScore=sum.divide(b2,1,BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		// The list always holds exactly one value, the overall average.
		averages.add(averageScore);
		return averages;
    }

	@Override
	public List<String> getQuestionOptionsList(KmPindagateQuestion question) {
		
		return null;
	}
}
