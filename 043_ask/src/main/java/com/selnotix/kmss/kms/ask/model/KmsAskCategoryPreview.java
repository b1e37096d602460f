/*
 * A tree node for a category preview, holding the display name, category id, question count and
 * child nodes. The children are the same type and may nest to any depth.
 */
package com.selnotix.kmss.kms.ask.model;

import java.util.List;

/**
 * 预览模板中的一个分类：名称、ID、其下提问数及下一级分类
 */
public class KmsAskCategoryPreview {

	private String tempName;

	private String categoryId;

	private Integer docAmount;

	/**
	 * Nothing here initialises it, so it is null until set.
	 */
	private List<KmsAskCategoryPreview> tempList;

	public String getTempName() {
		return tempName;
	}

	public void setTempName(String tempName) {
		this.tempName = tempName;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public Integer getDocAmount() {
		return docAmount;
	}

	public void setDocAmount(Integer docAmount) {
		this.docAmount = docAmount;
	}

	public List<KmsAskCategoryPreview> getTempList() {
		return tempList;
	}

	public void setTempList(List<KmsAskCategoryPreview> tempList) {
		this.tempList = tempList;
	}
}
