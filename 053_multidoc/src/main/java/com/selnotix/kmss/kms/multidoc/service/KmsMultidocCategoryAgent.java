package com.selnotix.kmss.kms.multidoc.service;

/**
 * 目录服务
 */
public interface KmsMultidocCategoryAgent {

	/**
	 * 获取第一个模板
	 */
	public void getFirstTemplate();
}
