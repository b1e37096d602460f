package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel;

import java.util.List;

/**
 * Lookup by id and both category-tree cache methods take a lang argument, but the key lookups do
 * not. Use the same lang value when putting and getting the tree.
 */
public interface ISysFtsearchCategoryService extends IBaseService {
	/**
	 * 加载分类信息
	 * @throws Exception
	 */
	public void excuteLoadCategoryInfo() throws Exception;
	
	/**
	 * 根据分类Id获取分类名称
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public SysFtsearchCategoryModel getCategoryNameById(String id,String lang) throws Exception;
	/**
	 * 根据key值获取分类名称
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public SysFtsearchCategoryModel getCategoryNameByKey(String key) throws Exception;

	/**
	 * 根据key值获取所有分类
	 * @param keyFolding
	 * @return
	 * @throws Exception
	 */
	public List<SysFtsearchCategoryModel> getAllCategorybyKes(List<String> keyFolding) throws Exception;
	
	/**
	 * 根据key值列表获取分类名称
	 * @param keys
	 * @return
	 * @throws Exception
	 */
	public List<SysFtsearchCategoryModel> getCategoryNameByKeys(List<String> keys) throws Exception;
	
	/**
	 * 将文档分类树存入缓存
	 */
	public void putCategoryTreeForCache(String categoryTree,String lang) throws Exception;
	
	
	/**
	 * 从缓存中获取文档分类树
	 * @return
	 */
	public String getCategoryTreeFromCache(String lang) throws Exception;
}
