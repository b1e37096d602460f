/*
 * Declares the permission checks for simple categories: category administrator, maintainer and
 * user. The maintainer and user checks take a category id.
 */
package com.selnotix.kmss.sys.simplecategory.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 简单分类的权限判断（沿上级分类逐级继承）
 */
public interface ISysSimpleCategoryAuthService {

	public IBaseService getBaseService();

	public void setBaseService(IBaseService baseService);

	/**
	 * Role name that also makes the current user a category administrator.
	 */
	public String getAdminRoleName();

	public void setAdminRoleName(String adminRoleName);

	/**
	 * 分类模块的模型名
	 */
	public String getModelName();

	/**
	 * 当前用户是否为分类管理员
	 */
	public boolean isAdmin() throws Exception;

	/**
	 * 当前用户是否可维护该分类
	 */
	public boolean isEditors(String id) throws Exception;

	/**
	 * 当前用户是否可使用该分类
	 */
	public boolean isReaders(String id) throws Exception;
}
