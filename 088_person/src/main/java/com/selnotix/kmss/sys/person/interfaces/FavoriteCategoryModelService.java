package com.selnotix.kmss.sys.person.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

/**
 * 我的收藏-分类
 * 
 */
public interface FavoriteCategoryModelService {
	/**
	 * 根据id获取分类对象
	 * 
	 * @param modelName
	 * @param modelIds
	 * @return 实体对象
	 */
	public List<IBaseModel> getByIds(String modelName, String[] modelIds);

	/**
	 * 根据id获取分类名称
	 * 
	 * @param modelName
	 * @param modelIds
	 * @return 分类名称
	 */
	public List<String> getNamesByIds(String modelName, String[] modelIds);

	/**
	 * 根据list构建名称
	 * 
	 * @param models
	 *            分类对象
	 * @return 名称
	 */
	public String buildNamesByModel(List<IBaseModel> models);
}
