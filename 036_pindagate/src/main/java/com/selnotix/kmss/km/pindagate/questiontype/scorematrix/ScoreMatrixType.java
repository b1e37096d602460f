/*
 * Holds a score-matrix question's definition, filled by json-lib from the question's fdQuestionDef
 * JSON. The field initializers act as defaults for any keys the JSON omits.
 */
package com.selnotix.kmss.km.pindagate.questiontype.scorematrix;

import java.util.ArrayList;
import java.util.List;

public class ScoreMatrixType {
	// 统计图样式
	private String statisticPic = "histogram";
	// 题目
	private String subject;
	// 提示信息
	private String tip;
	// 是否“必答题”
	private boolean willAnswer = false;
	// 是否显示平均值
	private boolean showAverage = false;
	// 是否水平布局
	private boolean hlist = false;
	// 问题项目
	private List<List<String>> items = new ArrayList<List<String>>();
	// 问题选项及分值
	private List<List<String>> options = new ArrayList<List<String>>();
	// 选中最后一个选中时,会自动添加答案原因文本输入框
	private boolean autoAddSelectReason = false;
	//选中"其它"选项后的文本输入框中默认的内容
	private String selectReasonText;
	

	public String getStatisticPic() {
		return statisticPic;
	}

	public void setStatisticPic(String statisticPic) {
		this.statisticPic = statisticPic;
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

	/**
	 * When false, ScoreMatrixStatistic.statisticsScore returns null instead of per-item averages.
	 */
	public boolean isShowAverage() {
		return showAverage;
	}

	public void setShowAverage(boolean showAverage) {
		this.showAverage = showAverage;
	}

	public boolean isHlist() {
		return hlist;
	}

	public void setHlist(boolean hlist) {
		this.hlist = hlist;
	}

	/**
	 * Each inner list describes one item; the statistics and export code read element 0 as its
	 * title.
	 */
	public List<List<String>> getItems() {
		return items;
	}

	public void setItems(List<List<String>> items) {
		this.items = items;
	}

	/**
	 * Each inner list is one score option: element 0 is its label and element 1 is its score,
	 * which must parse as a number for averaging.
	 */
	public List<List<String>> getOptions() {
		return options;
	}

	public void setOptions(List<List<String>> options) {
		this.options = options;
	}

	/**
	 * When true, the export adds a linked header cell and a merged column holding the
	 * select-reason text after the item columns.
	 */
	public boolean isAutoAddSelectReason() {
		return autoAddSelectReason;
	}

	public void setAutoAddSelectReason(boolean autoAddSelectReason) {
		this.autoAddSelectReason = autoAddSelectReason;
	}

	/**
	 * Used as the header text of that extra export column.
	 */
	public String getSelectReasonText() {
		return selectReasonText;
	}

	public void setSelectReasonText(String selectReasonText) {
		this.selectReasonText = selectReasonText;
	}
	
	

}
