/*
 * Description of one search module entry: a message key, its resolved display text, an
 * availability flag, an order and a model class name.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.util.ResourceUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 搜索模块
 *
 */
public class KmsSearch {

	/**
	 * logger
	 */
	private static final Log logger = LogFactory.getLog(KmsSearch.class);

	/**
	 * searchText
	 */
	private String searchText;

	/**
	 * searchMessageKey
	 */
	private String searchMessageKey;

	/**
	 * 是否可用
	 */
	private Boolean canSearch;

	/**
	 * 序号
	 */
	private Integer order;

	/**
	 * 模型类
	 */
	private String modelClass;

	/**
	 * getSearchText
	 *
	 * @return
	 */
	public String getSearchText() {
		try {
			// Each call resolves the key again and overwrites searchText; there is no setter, so
			// this is the only place the field is assigned.
			searchText = ResourceUtil.getString(searchMessageKey);
		} catch (Exception ex) {
			// On failure the earlier searchText is returned, which is null if no lookup has yet
			// succeeded.
			logger.error("获取资源messageKey:" + searchMessageKey + "发生错误");
		}
		return searchText;
	}

	/**
	 * getSearchMessageKey
	 *
	 * @return
	 */
	public String getSearchMessageKey() {
		return searchMessageKey;
	}

	/**
	 * setSearchMessageKey
	 *
	 * @param searchMessageKey
	 */
	public void setSearchMessageKey(String searchMessageKey) {
		// Because the text is resolved when read, a new key takes effect on the next getSearchText
		// call.
		this.searchMessageKey = searchMessageKey;
	}

	/**
	 * getCanSearch
	 *
	 * @return
	 */
	public Boolean getCanSearch() {
		return canSearch;
	}

	/**
	 * setCanSearch
	 *
	 * @param canSearch
	 */
	public void setCanSearch(Boolean canSearch) {
		this.canSearch = canSearch;
	}

	/**
	 * getOrder
	 *
	 * @return
	 */
	public Integer getOrder() {
		return order;
	}

	/**
	 * setOrder
	 *
	 * @param order
	 */
	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * getModelClass
	 *
	 * @return
	 */
	public String getModelClass() {
		return modelClass;
	}

	/**
	 * setModelClass
	 *
	 * @param modelClass
	 */
	public void setModelClass(String modelClass) {
		this.modelClass = modelClass;
	}

}
