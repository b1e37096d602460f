/*
 * Keeps ask statistics as string values in the kms application configuration store, one key per
 * property: total topics, this week's questions, replies, solved topics and forwards, plus running
 * totals kept for scheduled jobs.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.kms.common.model.KmsBaseAppConfig;

public class KmsAskCount extends KmsBaseAppConfig {
	public KmsAskCount() throws Exception {
		super();
	}
	
	//总主题数
	public String getTotalCount() {
		// Counts are stored and returned as strings; for a key that was never set, this returns
		// whatever getValue yields for a missing entry, so callers must parse it and supply a
		// default.
		return getValue("totalCount");
	}
	public void setTotalCount(String totalCount) {
		setValue("totalCount", totalCount);
	}
	//本周提问数量
	public String getAskWeek() {
		return getValue("askWeek");
	}
	public void setAskWeek(String askWeek) {
		setValue("askWeek", askWeek);
	}
	//本周回复数量
	public String getReplyWeek() {
		return getValue("replyWeek");
	}
	public void setReplyWeek(String replyWeek) {
		setValue("replyWeek", replyWeek);
	}
	//本周解决数量
	public String getEndWeek() {
		return getValue("endWeek");
	}
	public void setEndWeek(String endWeek) {
		setValue("endWeek", endWeek);
	}
	//本周转发数量
	public String getIntroduceWeek() {
		return getValue("introduceWeek");
	}
	public void setIntroduceWeek(String introduceWeek) {
		setValue("introduceWeek", introduceWeek);
	}
	//定时任务:累积转发数量
	public String getIntroTotalCount() {
		return getValue("introTotalCount");
	}
	public void setIntroTotalCount(String introTotalCount) {
		setValue("introTotalCount", introTotalCount);
	}
	//定时任务:累积回复增长数量
	public String getUpdateTodayCount() {
		return getValue("updateTodayCount");
	}
	public void setUpdateTodayCount(String updateTodayCount) {
		setValue("updateTodayCount", updateTodayCount);
	}
}
