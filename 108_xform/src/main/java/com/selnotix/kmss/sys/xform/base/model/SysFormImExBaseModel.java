/*
 * A plain holder, not a persisted model, that carries a template's ID, content, alteration time
 * and owning model ID and name during form import and export, plus a name and a common flag that
 * are set apart from the constructor.
 */
package com.selnotix.kmss.sys.xform.base.model;

import java.util.Date;

/**
 * 表单导入导出临时模板用来保存模板基本数据
 */
public class SysFormImExBaseModel {

	private String  fdId;
	private String fdContent;

	private Date fdAlterTime;

	private String fdModelId;

	private String fdModelName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    private String fdName;
	/**
	 * Starts as false; the constructor sets neither this flag nor fdName, so callers must set them
	 * afterwards when they need them.
	 */
	private Boolean isCommon = false;

	public Boolean getIsCommon() {
		return isCommon;
	}

	public void setIsCommon(Boolean common) {
		isCommon = common;
	}

	/**
	 * Takes the five core values in the order ID, content, alteration time, model ID, model name;
	 * the class has no no-argument constructor.
	 */
	public SysFormImExBaseModel(String fdId, String fdContent, Date  fdAlterTime ,String fdModelId,String fdModelName) {
		this.fdId = fdId;
		this.fdContent = fdContent;
		this.fdAlterTime = fdAlterTime;
		this.fdModelId = fdModelId;
		this.fdModelName = fdModelName;

	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public Date getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
}
