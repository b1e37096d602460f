/*
 * Persisted record of a category's preview content and its last change time, with accessors only.
 * It carries no area id, unlike SysSimpleCategoryPreviewModel.
 */
package com.selnotix.kmss.kms.ask.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 爱问求助预览：按分类保存的预览HTML（分类为空时为顶级预览）
 */
public class KmsAskPre extends BaseModel {

	/**
	 * 所属分类ID
	 */
	protected String fdCategoryId;

	/**
	 * 预览内容
	 */
	protected String docContent;

	/**
	 * 修改时间
	 */
	protected Date docAlterTime;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * docAlterTime is only stored here; nothing in this class sets it.
	 */
	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/** The preview has no form of its own. */
	@Override
	public Class getFormClass() {
		return null;
	}
}
