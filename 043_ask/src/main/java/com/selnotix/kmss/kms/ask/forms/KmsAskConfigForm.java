/*
 * Holds five module settings as strings, with a getter and setter for each. Unlike the other forms
 * here, it extends BaseForm and has no reset, model class or converter map. It therefore does no
 * parsing or conversion of these values itself.
 */
package com.selnotix.kmss.kms.ask.forms;

import com.selnotix.kmss.common.forms.BaseForm;

public class KmsAskConfigForm extends BaseForm {

	// 积分扣除提醒
	private String fdDayWarn = null;

	// 积分缺失天数
	private String fdDayBase = null;

	// 来自同一岗位的人回答最佳
	private String fdSamePost = null;

	// 推荐人次
	private String fdIntroduceNum = null;
	
	//管理员颁分
	private String fdTopScore= null;
	
	public String getFdTopScore() {
		return fdTopScore;
	}

	public void setFdTopScore(String fdTopScore) {
		this.fdTopScore = fdTopScore;
	}

	public String getFdDayWarn() {
		return fdDayWarn;
	}

	public void setFdDayWarn(String fdDayWarn) {
		this.fdDayWarn = fdDayWarn;
	}

	public String getFdDayBase() {
		return fdDayBase;
	}

	public void setFdDayBase(String fdDayBase) {
		this.fdDayBase = fdDayBase;
	}

	public String getFdSamePost() {
		return fdSamePost;
	}

	public void setFdSamePost(String fdSamePost) {
		this.fdSamePost = fdSamePost;
	}

	public String getFdIntroduceNum() {
		return fdIntroduceNum;
	}

	public void setFdIntroduceNum(String fdIntroduceNum) {
		this.fdIntroduceNum = fdIntroduceNum;
	}

}
