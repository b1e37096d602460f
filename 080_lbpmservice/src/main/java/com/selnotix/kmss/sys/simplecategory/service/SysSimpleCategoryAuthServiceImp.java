/*
 * Answers simple-category permission checks for the current user. It loads the category by id
 * through the injected base service, then walks up its parent chain. A maintainer is the creator
 * or someone in the category's all-editors, or an editor of an ancestor reached while each
 * category left behind inherits maintainers. setBaseService must be called before any check.
 */
package com.selnotix.kmss.sys.simplecategory.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

/**
 * 简单分类权限：可维护者沿“继承维护者”的上级分类逐级判断，
 * 可使用者沿“继承使用者/维护者”的上级分类逐级判断。
 */
public class SysSimpleCategoryAuthServiceImp implements ISysSimpleCategoryAuthService {

	private IBaseService baseService;

	private String adminRoleName;

	@Override
	public IBaseService getBaseService() {
		return baseService;
	}

	@Override
	public void setBaseService(IBaseService baseService) {
		this.baseService = baseService;
	}

	@Override
	public String getAdminRoleName() {
		return adminRoleName;
	}

	@Override
	public void setAdminRoleName(String adminRoleName) {
		this.adminRoleName = adminRoleName;
	}

	@Override
	public String getModelName() {
		return getBaseService().getModelName();
	}

	@Override
	public boolean isAdmin() throws Exception {
		if (UserUtil.getKMSSUser().isAdmin()) {
			return true;
		}
		// Without a configured role name only a system administrator passes. With one, holding
		// that role also passes.
		return StringUtil.isNotNull(adminRoleName) && UserUtil.checkRole(adminRoleName);
	}

	@Override
	public boolean isEditors(String id) throws Exception {
		ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) getBaseService()
				.findByPrimaryKey(id);
		if (UserUtil.checkUserModel(category.getDocCreator())
				|| UserUtil.checkUserModels(category.getAuthAllEditors())) {
			return true;
		}
		// The flag is read from the category being left. The walk stops at the first category that
		// does not inherit, or whose parent is not a simple category.
		while (Boolean.TRUE.equals(category.getFdIsinheritMaintainer())
				&& category.getFdParent() instanceof ISysSimpleCategoryModel) {
			category = (ISysSimpleCategoryModel) category.getFdParent();
			if (UserUtil.checkUserModels(category.getAuthEditors())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isReaders(String id) throws Exception {
		ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) getBaseService()
				.findByPrimaryKey(id);
		List readers = category.getAuthAllReaders();
		// A category with a null or empty reader list is open to every user.
		if (readers == null || readers.isEmpty() || UserUtil.checkUserModels(readers)
				|| UserUtil.checkUserModel(category.getDocCreator())) {
			return true;
		}
		boolean inheritUser = Boolean.TRUE.equals(category.getFdIsinheritUser());
		boolean inheritMaintainer = Boolean.TRUE.equals(category.getFdIsinheritMaintainer());
		// Both flags start from the requested category. Each parent is checked for readers only
		// while user rights are inherited, and for editors only while maintainer rights are
		// inherited.
		while ((inheritUser || inheritMaintainer)
				&& category.getFdParent() instanceof ISysSimpleCategoryModel) {
			category = (ISysSimpleCategoryModel) category.getFdParent();
			if (inheritUser && UserUtil.checkUserModels(category.getAuthReaders())) {
				return true;
			}
			if (inheritMaintainer && UserUtil.checkUserModels(category.getAuthEditors())) {
				return true;
			}
			// The flags are reread from the parent just checked, so going one level higher needs
			// that parent to inherit as well.
			inheritUser = Boolean.TRUE.equals(category.getFdIsinheritUser());
			inheritMaintainer = Boolean.TRUE.equals(category.getFdIsinheritMaintainer());
		}
		return false;
	}
}
