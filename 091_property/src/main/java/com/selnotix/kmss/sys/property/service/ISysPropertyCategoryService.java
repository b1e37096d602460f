package com.selnotix.kmss.sys.property.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.property.model.SysPropertyCategory;

import java.util.List;

/**
 * Service for property categories. Child lookup matches on the hierarchy id, and name checks are
 * scoped to one parent category.
 */
public interface ISysPropertyCategoryService extends IBaseService {

	/**
	 * 获取某个分类下所有的子分类
	 *
	 * @param fdHierarchyId
	 *            栏目层次id
	 * @param categoryId
	 *            分类id
	 */
	public List<SysPropertyCategory> getAllChildCategory(String fdHierarchyId,
			String categoryId);

	/**
	 * 判断名称是否已经存在
	 *
	 * @param fdId
	 * @param fdName
	 */
	public boolean checkCategoryNameExist(String fdId, String fdName,
			String parentId) throws Exception;


}
