package com.selnotix.kmss.common.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * The action of documents made from templates that are sorted in the global categories: the
 * parent property names the template; a node of type CATEGORY lists the documents of all
 * templates in that category and its sub-categories.
 */
public abstract class CategoryNodeAction extends TreeNodeAction {

	private ISysCategoryMainService categoryMainService;

	@Override
	protected String getParentProperty() {
		return "fdTemplate";
	}

	protected ISysCategoryMainService getCategoryMainService() {
		if (categoryMainService == null) {
			categoryMainService = (ISysCategoryMainService) getBean("sysCategoryMainService");
		}
		return categoryMainService;
	}

	@Override
	protected String getParentWhereBlock(HttpServletRequest request,
			HQLInfo hqlInfo, String parentId) throws Exception {
		String parentProperty = getParentProperty();
		if (StringUtil.isNull(parentId) || StringUtil.isNull(parentProperty)
				|| !"CATEGORY".equals(request.getParameter("nodeType"))) {
			return super.getParentWhereBlock(request, hqlInfo, parentId);
		}
		SysCategoryMain category = (SysCategoryMain) getCategoryMainService()
				.findByPrimaryKey(parentId, null, true);
		if (category == null) {
			return null;
		}
		hqlInfo.setParameter("_categoryHierarchyId_", category
				.getFdHierarchyId()
				+ "%");
		return ModelUtil.getModelTableName(getServiceImp(request).getModelName())
				+ "." + parentProperty
				+ ".docCategory.fdHierarchyId like :_categoryHierarchyId_";
	}
}
