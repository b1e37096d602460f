package com.selnotix.kmss.kms.kmaps.model;

import java.util.List;

/**
 * One category entry of the maps preview: its name, id, number of maps and the entries below it,
 * read by the preview template.
 */
public class KmsKmapsCategoryPreview {

	private String tempName;

	private String categoryId;

	private Integer docAmount;

	private List<KmsKmapsCategoryPreview> tempList;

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

	public List<KmsKmapsCategoryPreview> getTempList() {
		return tempList;
	}

	public void setTempList(List<KmsKmapsCategoryPreview> tempList) {
		this.tempList = tempList;
	}
}
