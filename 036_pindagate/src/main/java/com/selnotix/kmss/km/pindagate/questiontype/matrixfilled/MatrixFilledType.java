/*
 * Bean that JSON-lib fills from a matrix fill-in question's stored definition JSON. The statistic
 * code reads the subject, the items, the auto-add-other flag and the other text. Fields left out
 * of the JSON keep their initial values, such as the "histogram" chart type, a 150-character
 * length for the other and reason texts, and false for every flag.
 */
package com.selnotix.kmss.km.pindagate.questiontype.matrixfilled;

import java.util.ArrayList;
import java.util.List;

public class MatrixFilledType {
	// 统计图类型
	private String statisticPic = "histogram";
	/**
	 * 题目
	 */
	private String subject;
	/**
	 * 提示语
	 */
	private String tip;
	/**
	 * 是否必答 缺省为非必答
	 */
	private boolean willAnswer =false;
	/**
	 * 是否横向排列
	 */
	private boolean hlist = false;
	/**
	 * 竖向排列每行列数
	 */
	private int vlistColumnCount = 2;
	/**
	 * 是否自动添加其它文本
	 */
	private boolean autoAddOther = false;
	/**
	 * 其它文本
	 */
	private String otherText;
	/**
	 * 其它文本长度
	 */
	private int otherTextSize = 150;
	/**
	 * 是否自动添加理由
	 */
	private boolean autoAddSelectReason = false;
	/**
	 * 理由文本
	 */
	private String selectReasonText;
	/**
	 * 理由文本长度
	 */
	private int selectReasonTextSize = 150;
	/**
	 * 行列列表
	 */
	private  List<List<String>> items = new ArrayList<List<String>>();

	public String getStatisticPic() {
		return statisticPic;
	}

	public void setStatisticPic(String statisticPic) {
		this.statisticPic = statisticPic;
	}

	/**
	 * Each inner list describes one matrix item. The statistic code reads only element 0 as the
	 * item's label and treats a null or empty list as a blank label.
	 */
	public List<List<String>> getItems() {
		return items;
	}

	public void setItems(List<List<String>> items) {
		this.items = items;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public boolean isWillAnswer() {
		return willAnswer;
	}

	public void setWillAnswer(boolean willAnswer) {
		this.willAnswer = willAnswer;
	}

	public boolean isHlist() {
		return hlist;
	}

	public void setHlist(boolean hlist) {
		this.hlist = hlist;
	}

	public int getVlistColumnCount() {
		return vlistColumnCount;
	}

	public void setVlistColumnCount(int vlistColumnCount) {
		this.vlistColumnCount = vlistColumnCount;
	}

	/**
	 * When this is true, statistics adds otherText as an extra column and reads its count under
	 * the "other" key.
	 */
	public boolean isAutoAddOther() {
		return autoAddOther;
	}

	public void setAutoAddOther(boolean autoAddOther) {
		this.autoAddOther = autoAddOther;
	}

	public String getOtherText() {
		return otherText;
	}

	public void setOtherText(String otherText) {
		this.otherText = otherText;
	}

	public int getOtherTextSize() {
		return otherTextSize;
	}

	public void setOtherTextSize(int otherTextSize) {
		this.otherTextSize = otherTextSize;
	}

	public boolean isAutoAddSelectReason() {
		return autoAddSelectReason;
	}

	public void setAutoAddSelectReason(boolean autoAddSelectReason) {
		this.autoAddSelectReason = autoAddSelectReason;
	}

	public String getSelectReasonText() {
		return selectReasonText;
	}

	public void setSelectReasonText(String selectReasonText) {
		this.selectReasonText = selectReasonText;
	}

	public int getSelectReasonTextSize() {
		return selectReasonTextSize;
	}

	public void setSelectReasonTextSize(int selectReasonTextSize) {
		this.selectReasonTextSize = selectReasonTextSize;
	}

	
}
