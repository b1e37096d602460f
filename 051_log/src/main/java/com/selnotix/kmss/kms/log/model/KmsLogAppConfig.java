package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 应用日志的处理进度: for a key (e.g. updateLog, logInit) and a model, the time up to which the logs
 * were handled.
 */
public class KmsLogAppConfig extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdKey;

	/**
	 * 模型名
	 */
	protected String fdModel;

	protected Date fdLastModifiedTime;

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdModel() {
		return fdModel;
	}

	public void setFdModel(String fdModel) {
		this.fdModel = fdModel;
	}

	public Date getFdLastModifiedTime() {
		return fdLastModifiedTime;
	}

	public void setFdLastModifiedTime(Date fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	/**
	 * No form: the rows are kept by the services only.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
