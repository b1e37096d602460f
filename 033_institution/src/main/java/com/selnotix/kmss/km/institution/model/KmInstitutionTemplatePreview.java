/*
 * One node of the category navigation, holding a name, an id, a document count, the child nodes
 * and the number of table rows those children fill. Nothing here computes trAmount from tempList,
 * so whoever fills the children must set it: at four per row, 9 children need 3 rows.
 */
package com.selnotix.kmss.km.institution.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 制度导航中的一个分类：名称、ID、制度数、下级分类及下级分类占的表格行数（每行4个）
 */
public class KmInstitutionTemplatePreview {

	private String tempName;

	private String categoryId;

	private Integer instAmount;

	/**
	 * Starts as an empty list, not null, so a leaf node can be iterated without a check.
	 */
	private List<KmInstitutionTemplatePreview> tempList = new ArrayList<KmInstitutionTemplatePreview>();

	private int trAmount;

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

	public Integer getInstAmount() {
		return instAmount;
	}

	public void setInstAmount(Integer instAmount) {
		this.instAmount = instAmount;
	}

	public List<KmInstitutionTemplatePreview> getTempList() {
		return tempList;
	}

	public void setTempList(List<KmInstitutionTemplatePreview> tempList) {
		this.tempList = tempList;
	}

	public int getTrAmount() {
		return trAmount;
	}

	public void setTrAmount(int trAmount) {
		this.trAmount = trAmount;
	}
}
