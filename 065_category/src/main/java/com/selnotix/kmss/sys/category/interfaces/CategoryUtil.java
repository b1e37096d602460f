/*
 * Static helpers for calling the category mechanism from other modules. buildChildrenWhereBlock
 * adds an HQL condition that limits templates to a given parent node and writes the matching named
 * parameter into the caller's HQLInfo, so the returned string only works with that same HQLInfo.
 * The condition matches either the template's own id or the category hierarchy prefix. isAdminRole
 * first tests the global category maintainer role and only then falls back to the module-specific
 * admin role, which getAdminRoleName reads from the category management config in SysConfigs.
 */
package com.selnotix.kmss.sys.category.interfaces;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseTreeModel;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.config.design.SysCfgCategoryMng;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Map;

/**
 * 从组件外调用分类机制时使用的便捷方法
 * 
 * @see com.selnotix.kmss.sys.category.service.ISysCategoryMainService
 * 
 */
public class CategoryUtil {
	/**
	 * 构建分类节点相关HQL查询语句(包括节点对其子节点和模版的查询)
	 * 
	 * @param parentId
	 *            父节点ID
	 * @param nodeType
	 *            父节点类型
	 * @param templateProperty
	 *            作为模板在HQL语句中的代号
	 * @param hqlInfo
	 *            本方法调用时使用，不需要对其管理，不会被持久化，也不要手工设置里边的参数
	 * @return whereBlock
	 * @throws Exception
	 */
	public static String buildChildrenWhereBlock(String parentId,
			String nodeType, String templateProperty, HQLInfo hqlInfo)
			throws Exception {
		// Delegates with no existing where block, so a blank parentId makes this return null and
		// leaves hqlInfo untouched.
		return buildChildrenWhereBlock(parentId, nodeType, templateProperty,
				hqlInfo, null);
	}

	/**
	 * 构建分类节点相关HQL查询语句(包括节点对其子节点和模版的查询)
	 * 
	 * @param parentId
	 *            父节点ID
	 * @param nodeType
	 *            父节点类型
	 * @param templateProperty
	 *            作为模板在HQL语句中的代号
	 * @param hqlInfo
	 *            本方法调用时使用，不需要对其管理，不会被持久化，也不要手工设置里边的参数
	 * @param whereBlock
	 *            已构建的whereBlock
	 * @return whereBlock
	 * @throws Exception
	 */
	public static String buildChildrenWhereBlock(String parentId,
			String nodeType, String templateProperty, HQLInfo hqlInfo,
			String whereBlock) throws Exception {
		// With a blank parentId the given whereBlock comes back unchanged and no parameter is set.
		if (StringUtil.isNotNull(parentId)) {
			if (StringUtil.isNull(whereBlock)) {
				whereBlock = "";
			} else {
				// Parentheses keep an "or" in the existing block from binding across the added
				// "and"; "a or b" becomes "(a or b) and ...".
				whereBlock = "(" + whereBlock + ") and ";
			}
			// With no nodeType the id is first tried as a category, and if no category has that id
			// it is treated as a template id.
			if (StringUtil.isNull(nodeType)) {
				ISysCategoryMainService sysCategoryMainService = (ISysCategoryMainService) SpringBeanUtil
						.getBean("sysCategoryMainService");
				IBaseTreeModel category = (IBaseTreeModel) sysCategoryMainService
						.findByPrimaryKey(parentId, null, true);
				if (category == null) {
					// The parameter names parentId and fdHierarchyId are fixed, so the caller's
					// HQLInfo must not use them for anything else.
					whereBlock += templateProperty + ".fdId= :parentId";
					hqlInfo.setParameter("parentId", parentId);
				} else {
					whereBlock += templateProperty
							+ ".docCategory.fdHierarchyId like :fdHierarchyId ";
					// A category whose hierarchy id is H gives the pattern "H%", which matches
					// templates in H and in every sub-category whose hierarchy id starts with H.
					hqlInfo.setParameter("fdHierarchyId", category
							.getFdHierarchyId()
							+ "%");
				}
			} else if (nodeType.indexOf("CATEGORY") == -1) {
				whereBlock += templateProperty + ".fdId= :parentId";
				hqlInfo.setParameter("parentId", parentId);
			} else {
				// A nodeType containing "CATEGORY" is taken to name a category, loaded with the
				// single-argument lookup.
				ISysCategoryMainService sysCategoryMainService = (ISysCategoryMainService) SpringBeanUtil
						.getBean("sysCategoryMainService");
				IBaseTreeModel category = (IBaseTreeModel) sysCategoryMainService
						.findByPrimaryKey(parentId);
				whereBlock += templateProperty
						+ ".docCategory.fdHierarchyId like :fdHierarchyId";
				hqlInfo.setParameter("fdHierarchyId", category
						.getFdHierarchyId()
						+ "%");
			}
		}
		return whereBlock;
	}

	/**
	 * 判断是否具有"系统分类维护者"权限／判断是否是该模块分类的管理员
	 * 
	 * @param modelName
	 *            各业务模块中使用的模型的全称
	 * 
	 * @return
	 */
	public static boolean isAdminRole(String modelName) {
		// Starts as true, so the module role is only checked when the user lacks the global
		// maintainer role.
		boolean isAdminRole = true;
		// 判断是否具有"系统分类维护者"权限
		if (!UserUtil.checkRole("ROLE_SYSCATEGORY_MAINTAINER")) {
			String adminRoleName = CategoryUtil.getAdminRoleName(modelName);
			// 判断是否是该模块分类的管理员
			if (!UserUtil.checkRole(adminRoleName)) {
				isAdminRole = false;
			}
		}
		return isAdminRole;
	}

	/**
	 * 获取管理员角色
	 * 
	 * @param modelName
	 *            各业务模块中使用的模型的全称
	 * 
	 * @return
	 */
	public static String getAdminRoleName(String modelName) {
		// Stays null when modelName is blank or the model has no entry in the category management
		// config.
		String adminRoleName = null;
		SysConfigs configs = SysConfigs.getInstance();
		Map<String, SysCfgCategoryMng> categoryMngMap = configs
				.getCategoryMngs();
		if (StringUtil.isNotNull(modelName)) {
			// The map is keyed by the full model class name, the same value passed as modelName.
			SysCfgCategoryMng categoryMng = categoryMngMap.get(modelName);
			if (categoryMng != null) {
				adminRoleName = categoryMng.getAdminRoleName();
			}
		}
		return adminRoleName;
	}

}
