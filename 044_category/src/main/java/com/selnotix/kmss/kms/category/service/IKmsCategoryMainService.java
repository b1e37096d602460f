package com.selnotix.kmss.kms.category.service;

import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.tag.model.SysTagTags;

import java.util.List;

/**
 * 分类 服务类接口
 */
public interface IKmsCategoryMainService extends IExtendDataService {
	
	/**
	 * 根据参数条件获取子分类实例集合
	 * 
	 * @param fdCategoryParent
	 *            父分类
	 * @return 分类实例集合
	 * @throws Exception
	 *             操作异常
	 */
	public List<KmsCategoryMain> findByFdParent(KmsCategoryMain fdCategoryParent) throws Exception;

	/**
	 * 创建标签
	 * @param categoryId 创建标签的分类id
	 * @param fdName 新标签名称
	 * @throws Exception
	 */
	public void saveCreateTag(String categoryId,String fdName) throws Exception;

	/**
	 * 根据所选分类查询当前分类关联的标签
	 * @param categoryId 所选分类
	 * @return List<SysTagTags> 标签实例集合
	 * @throws Exception
	 */
	public List<SysTagTags> findSysTagTag(String categoryId)
			throws Exception;

	/**
	 * 判断分类名是否重复
	 * @param fdName 分类名称
	 * @param fdParentId 父分类id
	 * @param fdId 分类id
	 * @return true，存在重复名称，false不存在
	 * @throws Exception
	 */
	public boolean checkCategoryNameExist(String fdName, String fdParentId, String fdId)
			throws Exception;
}
