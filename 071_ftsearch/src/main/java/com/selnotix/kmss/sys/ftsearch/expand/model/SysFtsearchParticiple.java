/*
 * Model of one lexicon word. It links to its category through docCategory and holds the creator id
 * and name, the creation time and an export state. getFormClass returns null, so no form class is
 * tied to it.
 */
package com.selnotix.kmss.sys.ftsearch.expand.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 词库中的一个分词（表 sys_ftsearch_participle），按分类导入
 */
public class SysFtsearchParticiple extends BaseModel {

	private static final long serialVersionUID = 1L;

	protected String fdParticiple;

	/**
	 * A direct reference to the category model, null until set.
	 */
	protected SysFtsearchParticipleCategory docCategory;

	protected String fdCreatorId;

	protected String docCreatorName;

	protected Date docCreateTime;

	// 1：待导出到词库文件
	protected Integer fdExportState;

	public String getFdParticiple() {
		return fdParticiple;
	}

	public void setFdParticiple(String fdParticiple) {
		this.fdParticiple = fdParticiple;
	}

	public SysFtsearchParticipleCategory getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysFtsearchParticipleCategory docCategory) {
		this.docCategory = docCategory;
	}

	public String getFdCreatorId() {
		return fdCreatorId;
	}

	public void setFdCreatorId(String fdCreatorId) {
		this.fdCreatorId = fdCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Integer getFdExportState() {
		return fdExportState;
	}

	public void setFdExportState(Integer fdExportState) {
		this.fdExportState = fdExportState;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
