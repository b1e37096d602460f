/*
 * Bean form of a single-choice matrix question definition. SingleMatrixHelper and
 * SingleMatrixStatistic fill it from the question's JSON with JSONObject.toBean. items holds the
 * row labels and options the column labels. Each entry is a list whose first element is the label
 * text those classes read. autoAddSelectReason and selectReasonText control the extra reason
 * column in the Excel export.
 */
package com.selnotix.kmss.km.pindagate.questiontype.singlematrix;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格单选题 单元格单选型<br>
 */
public class SingleMatrixType {

	/**
	 * 统计图样式，默认histogram(柱形图)
	 */
	private String statisticPic = "histogram";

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

	public boolean isHlist() {
		return hlist;
	}

	public void setHlist(boolean hlist) {
		this.hlist = hlist;
	}

	/**
	 * Each entry's first element is used as a row label, and the list size sets the statistics
	 * column span.
	 */
	public List<List<String>> getItems() {
		return items;
	}

	public void setItems(List<List<String>> items) {
		this.items = items;
	}

	/**
	 * Each entry's first element labels one result row in statistics().
	 */
	public List<List<String>> getOptions() {
		return options;
	}

	public void setOptions(List<List<String>> options) {
		this.options = options;
	}

	/**
	 * 题目
	 */
	private String subject;
	/**
	 * 提示
	 */
	private String tip;
	/**
	 * 是否必答
	 */
	private boolean willAnswer = false;
	/**
	 * 横列显示
	 */
	private boolean hlist = false;
	
	/**
	 * 是否自动添加选择理由
	 */
	private boolean autoAddSelectReason = false;
	
	/**
	 * 自动添加选择理由的显示文字
	 */
	private String selectReasonText;
	/**
	 * 题目描述(行标签)
	 */
	private List<List<String>> items = new ArrayList<List<String>>();
	/**
	 * 选择项(列标签)
	 */
	private List<List<String>> options = new ArrayList<List<String>>();

	public boolean isAutoAddSelectReason() {
		return autoAddSelectReason;
	}

	public void setAutoAddSelectReason(boolean autoAddSelectReason) {
		this.autoAddSelectReason = autoAddSelectReason;
	}

	/**
	 * This may be null when unset. It is written as the reason column header when
	 * autoAddSelectReason is true.
	 */
	public String getSelectReasonText() {
		return selectReasonText;
	}

	public void setSelectReasonText(String selectReasonText) {
		this.selectReasonText = selectReasonText;
	}

}
