/*
 * Abstract base for a stored category preview: the area and category it covers, the generated
 * content, the isolation flag as text, and the creation time. Subclasses provide the mapped type.
 */
package com.selnotix.kmss.sys.simplecategory.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * 分类预览：某场所下某分类（为空表示顶级）的下级分类列表，已生成的内容（json）保存在fdPreContent中
 */
public abstract class SysSimpleCategoryPreviewModel extends BaseModel {

	private static final long serialVersionUID = 4061839722548107716L;

	// 分类ID，顶级为null
	protected String fdCategoryId;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	// 场所ID
	protected String authAreaId;

	public String getAuthAreaId() {
		return authAreaId;
	}

	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}

	// 预览内容
	protected String fdPreContent;

	public String getFdPreContent() {
		return fdPreContent;
	}

	public void setFdPreContent(String fdPreContent) {
		this.fdPreContent = fdPreContent;
	}

	// 生成时是否启用场所隔离，"true"或"false"
	protected String isDataIsolation;

	public String getIsDataIsolation() {
		return isDataIsolation;
	}

	public void setIsDataIsolation(String isDataIsolation) {
		this.isDataIsolation = isDataIsolation;
	}

	/**
	 * getCategoryPreview orders by this field and returns the newest row, so this field decides
	 * which of several matching previews is used.
	 */
	protected Date createDate;

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
