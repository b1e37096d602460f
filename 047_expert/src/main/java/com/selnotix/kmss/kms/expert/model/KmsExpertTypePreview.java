package com.selnotix.kmss.kms.expert.model;

import java.util.List;

/**
 * One category entry of the expert preview: its name, id, number of experts and the entries
 * below it, read by the preview template.
 */
public class KmsExpertTypePreview {

	private String tempName;

	private String categoryId;

	private Integer docAmount;

	private List<KmsExpertTypePreview> tempList;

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

	public List<KmsExpertTypePreview> getTempList() {
		return tempList;
	}

	public void setTempList(List<KmsExpertTypePreview> tempList) {
		this.tempList = tempList;
	}
}
