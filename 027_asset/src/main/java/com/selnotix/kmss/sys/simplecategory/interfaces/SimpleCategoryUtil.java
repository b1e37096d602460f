/*
 * Static helpers for code outside the category component: they build a category's slash-joined
 * path and decide whether the current user administers a module's categories. Both read only the
 * category model, the current user and the system configuration.
 */
package com.selnotix.kmss.sys.simplecategory.interfaces;

import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.config.design.SysCfgCategoryMng;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

/**
 * 从组件外使用简单分类时的便捷方法
 */
public class SimpleCategoryUtil {

	/**
	 * 分类的全路径名称，从根分类到本分类以"/"连接，如 "一级/二级/三级"
	 */
	public static String getCategoryPathName(ISysSimpleCategoryModel category) {
		if (category == null) {
			return "";
		}
		// The path starts with the category's own name, and each ancestor's name plus "/" is
		// prepended. A chain A → B → C yields "A/B/C". The walk stops at the first parent that is
		// null or is not a simple category.
		StringBuilder path = new StringBuilder(StringUtil.getString(category.getFdName()));
		IBaseTreeModel parent = category.getFdParent();
		while (parent instanceof ISysSimpleCategoryModel) {
			path.insert(0, StringUtil.getString(((ISysSimpleCategoryModel) parent).getFdName()) + "/");
			parent = parent.getFdParent();
		}
		return path.toString();
	}

	/**
	 * 当前用户是否为该模块分类的管理员：系统管理员，或者拥有分类管理配置中的管理员角色
	 */
	public static boolean isAdmin(String modelName) {
		// A system administrator passes for any modelName, even a blank one.
		if (UserUtil.getKMSSUser().isAdmin()) {
			return true;
		}
		if (StringUtil.isNull(modelName)) {
			return false;
		}
		SysCfgCategoryMng categoryMng = (SysCfgCategoryMng) SysConfigs.getInstance().getCategoryMngs().get(modelName);
		// If there is no management config for the model, or it names no admin role, only system
		// administrators qualify.
		if (categoryMng == null || StringUtil.isNull(categoryMng.getAdminRoleName())) {
			return false;
		}
		return UserUtil.checkRole(categoryMng.getAdminRoleName());
	}
}
