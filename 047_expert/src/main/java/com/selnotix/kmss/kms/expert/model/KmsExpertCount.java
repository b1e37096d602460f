/*
 * Expert count configuration, stored as application config values. Both counts are strings kept
 * under the keys "totalCount" and "newWeekCount" through the inherited getValue and setValue.
 */
package com.selnotix.kmss.kms.expert.model;

import com.selnotix.kmss.kms.common.model.KmsBaseAppConfig;

/**
 * 专家数量统计配置
 */
public class KmsExpertCount extends KmsBaseAppConfig {

	public KmsExpertCount() throws Exception {
		super();
	}

	public String getTotalCount() {
		return getValue("totalCount");
	}

	public void setTotalCount(String totalCount){
		setValue("totalCount",totalCount);
	}
	
	public String getNewWeekCount() {
		return getValue("newWeekCount");
	}

	public void setNewWeekCount(String newWeekCount){
		setValue("newWeekCount",newWeekCount);
	}
}
