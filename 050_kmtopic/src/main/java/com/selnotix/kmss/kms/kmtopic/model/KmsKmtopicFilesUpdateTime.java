/*
 * App config record holding one setting, the fdUpdateTime string, read and written by key through
 * the inherited getValue and setValue.
 */
package com.selnotix.kmss.kms.kmtopic.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

/**
 * 统计原始文件更新时间  的实体对象
 */
public class KmsKmtopicFilesUpdateTime extends BaseAppConfig{

	public KmsKmtopicFilesUpdateTime() throws Exception {
		super();
	}

	@Override
	public String getJSPUrl() {
		return null;
	}
 
	public String getFdUpdateTime() { return getValue("fdUpdateTime");}
	public void setFdUpdateTime(String fdUpdateTime) { setValue("fdUpdateTime",fdUpdateTime);}

}
