/*
 * Bean for a single-select question definition, filled from the stored definition JSON by
 * JSONObject.toBean in both the statistics and export code. A key missing from the JSON keeps its
 * field default: "histogram", column count 2, text sizes 150 and every flag false. The statistics
 * and export code shown read only subject, items, autoAddOther, otherText, autoAddSelectReason and
 * selectReasonText.
 */
package com.selnotix.kmss.km.pindagate.questiontype.singleselect;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectType {

	// 统计图片样式
	private String statisticPic = "histogram";
	// 题目描述
	private String subject;
	// 题目辅助说明
	private String tip;
	// 是否可跳过此题
	private boolean willAnswer = false;

	// "是否竖排渲染"（默认）
	private boolean hlist = false;
	
	// "竖排两列"
	// 注意!!!，如果hlist为true，此属性没用
	private int vlistColumnCount = 2;

	// 选项组，变长列表
	private List<List<String>> items = new ArrayList<List<String>>();
	
	// 是否显示“其他”项
	private boolean autoAddOther = false;
	
	// “其它项”显示名称
	private String otherText;
	
	// 其它文本框 长度（缺省150，0表示无限长）
	private int otherTextSize = 150;
	
	// 是否显示“选择原因”框
	private boolean autoAddSelectReason = false;
	
	// “选择原因”说明名称
	private String selectReasonText;
	
	// 选择原因文本框 长度
	private int selectReasonTextSize = 150;

	public String getStatisticPic() {
		return statisticPic;
	}

	public void setStatisticPic(String statisticPic) {
		this.statisticPic = statisticPic;
	}

	/**
	 * Each inner list describes one option. Statistics reads element 0 as the label, and the
	 * option's position is its key in the count map.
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
	 * When true, statistics adds an "other" entry to both lists, and the export adds a linked
	 * column with the other answers.
	 */
	public boolean isAutoAddOther() {
		return autoAddOther;
	}

	public void setAutoAddOther(boolean autoAddOther) {
		this.autoAddOther = autoAddOther;
	}

	/**
	 * Used as the last header entry in the statistics when autoAddOther is set.
	 */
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

	/**
	 * When true, the export adds a final linked column for select-reason answers.
	 */
	public boolean isAutoAddSelectReason() {
		return autoAddSelectReason;
	}

	public void setAutoAddSelectReason(boolean autoAddSelectReason) {
		this.autoAddSelectReason = autoAddSelectReason;
	}

	/**
	 * Written as that column's header text in the export.
	 */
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
