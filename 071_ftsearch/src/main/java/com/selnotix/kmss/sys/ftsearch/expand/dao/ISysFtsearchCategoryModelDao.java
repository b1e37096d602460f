/*
 * Data access for SysFtsearchCategoryModel rows: batch save, table wipe, and lookups by id, by
 * module name plus category info key, or through a cached key map. The two constants name the
 * app-config entry whose value tells the implementation when to rebuild that cache.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel;

import java.util.List;

public interface ISysFtsearchCategoryModelDao extends IBaseDao {
    final static String LAST_LOAD_TIME_KEY = "com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchCategoryModel";
	
	final static String LAST_LOAD_TIME_FIELD = "lastLoadTimeField";

     /**
     * 批量保存
     * @throws Exception
     */
	public boolean saveAll(List<SysFtsearchCategoryModel> sysFtsearchCategoryModelList) throws Exception; 

    /**
	 * 根据知识仓库名字查询知识仓库
	 * 
	 * @param modelName
	 *            知识仓库名字
	 * @return
	 */
	public SysFtsearchCategoryModel findFtsearchCategoryModelByModelName(
			String modelName,String parentId) throws Exception;

	/**
	 * In the implementation the first argument is matched against the category info key, not fdId.
	 */
	public SysFtsearchCategoryModel findFtsearchCategoryModelById(String id,String modelName) throws Exception;

	 /**
     * 清空数据
     * @throws Exception
     */
	public boolean truncate() throws Exception; 

	public SysFtsearchCategoryModel findFtsearchCategoryModelByKey(String id) throws Exception;
	
	public List<SysFtsearchCategoryModel> findFtsearchCategoryModelByKeys(List<String> id) throws Exception;
	
	public List<SysFtsearchCategoryModel> findAllCategoryByKeys(List<String> id) throws Exception;
}
