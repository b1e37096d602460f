/*
 * Plain holder for one share-point entry: message key, menu order, target page, and the model and
 * category class names it applies to. It has only getters and setters and does no resource lookup.
 * The message key is therefore returned as stored, not resolved to text.
 */
package com.selnotix.kmss.kms.common.model;

public class KmsSharePoint{

	/**
	 * 获取资源messageKey
	 */
	private String shareMessageKey;
	/**
	 * @return 菜单顺序号
	 */
	private Integer order;
	/**
	 * @return 推送页面
	 */
	private String page;
	/**
	 * @return 对应的model的包名
	 */
	private String modelName;
	/**
	 * @return 对应的category的包名
	 */
	private String categoryModelName;
	
	
	public String getCategoryModelName() {
		return categoryModelName;
	}
	public void setCategoryModelName(String categoryModelName) {
		this.categoryModelName = categoryModelName;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getShareMessageKey() {
		return shareMessageKey;
	}
	public void setShareMessageKey(String shareMessageKey) {
		this.shareMessageKey = shareMessageKey;
	}
	public Integer getOrder() {
		return order;
	}
	public void setOrder(Integer order) {
		this.order = order;
	}
	public String getModelName() {
		return modelName;
	}
	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
	
	
}
