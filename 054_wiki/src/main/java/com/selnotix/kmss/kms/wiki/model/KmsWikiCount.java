/*
 * Wiki statistics record with no fields of its own: each of its five counters is read and written
 * as a string through the inherited getValue and setValue under a fixed key, so these key strings
 * must match those used wherever the values are stored.
 */
package com.selnotix.kmss.kms.wiki.model;

import com.selnotix.kmss.kms.common.model.KmsBaseAppConfig;

public class KmsWikiCount extends KmsBaseAppConfig{
	/**
	 * Only delegates to the parent constructor and passes on any exception it throws.
	 */
	public KmsWikiCount() throws Exception{
		super();
	}
	
	public String getTotalCount(){
		return getValue("totalCount");
	}
	public void setTotalCount(String totalCount) {
		setValue("totalCount", totalCount);
	}
	
	public String getNewWikiWeek(){
		return getValue("newWikiWeek");
	}
	public void setNewWikiWeek(String newWikiWeek) {
		setValue("newWikiWeek", newWikiWeek);
	}
	
	public String getUpdateWikiWeek(){
		return getValue("updateWikiWeek");
	}
	public void setUpdateWikiWeek(String updateWikiWeek) {
		setValue("updateWikiWeek", updateWikiWeek);
	}
	
	public String getIntroTotalCount(){
		return getValue("introTotalCount");
	}
	public void setIntroTotalCount(String introTotalCount) {
		setValue("introTotalCount", introTotalCount);
	}
	
	public String getUpdateTodayCount(){
		return getValue("updateTodayCount");
	}
	public void setUpdateTodayCount(String updateTodayCount) {
		setValue("updateTodayCount", updateTodayCount);
	}
	
}
