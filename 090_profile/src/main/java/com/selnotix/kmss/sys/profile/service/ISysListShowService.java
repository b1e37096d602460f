/*
 * Declares the service for list-view field settings per module and category. It lists all,
 * selected, unselected, default and sortable fields, initialises and updates the selected and sort
 * fields, and prunes fields that have been deleted.
 */
package com.selnotix.kmss.sys.profile.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface ISysListShowService extends IBaseService {

	public List getAllFields(String moduleName) throws Exception;

	public List getSelectedFields(String moduleName) throws Exception;

	public List getUnselectedFields(String moduleName) throws Exception;

	public void initFields(String moduleName, String categoryId)
			throws Exception;

	public void updateSelectedFields(String moduleName, String categoryId,
			String selectedFields) throws Exception;

	public List getDefaultFields(String moduleName, String categoryId)
			throws Exception;

	/**
	 * Takes only a category id, unlike getCanSortField below, which takes a module name.
	 */
	public List getCanSortFields(String categoryId) throws Exception;

	public void updateSortFields(String moduleName, String categoryId,
			String sortFields) throws Exception;
	public List getCanSortField(String moduleName) throws Exception;
	/**
	 * Works out unselected fields against a selected list supplied by the caller instead of a
	 * stored one.
	 */
	public List getUnselectedFieldsElese(String moduleName,List selectedFieldsModelList) throws Exception;

	/**
	 * 预置列表视图，如果删除模块、删除category里的默认字段等操作，
	 * 要同时处理配置信息，将其中已经删除的字段删除
	 */
	public void deleteInvalidFields(String moduleName, String fdSelectedType)
			throws Exception;
	
	/**
	 * 列表视图、分组视图，根据扩展点的字段，删除不符合条件的字段
	 */
	public void deleteFieldsByProp(String propName) throws Exception;

}
