/*
 * Holds four counters as strings in the key–value store inherited from BaseAppConfig, under the
 * keys totalCount, weekCount, introCount and updateTodayCount. Each getter and setter reads or
 * writes exactly that key, so callers convert numbers to and from text themselves.
 */
package com.selnotix.kmss.kms.kmaps.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public class KmsKmapCount extends BaseAppConfig {

	public KmsKmapCount() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return null;
	}

	public String getTotalCount() {
		return getValue("totalCount");
	}

	public void setTotalCount(String totalCount) {
		this.setValue("totalCount", totalCount);
	}

	public String getWeekCount() {
		return getValue("weekCount");
	}

	public void setWeekCount(String weekCount) {
		this.setValue("weekCount", weekCount);
	}

	public String getIntroCount() {
		return getValue("introCount");
	}

	public void setIntroCount(String introCount) {
		this.setValue("introCount", introCount);
	}

	public String getUpdateTodayCount(){
		return getValue("updateTodayCount");
	}
	
	public void setUpdateTodayCount(String updateTodayCount){
		this.setValue("updateTodayCount",updateTodayCount);
	}
}
