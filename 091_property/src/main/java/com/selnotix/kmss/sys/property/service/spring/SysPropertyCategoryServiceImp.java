/*
 * Category queries built on BaseServiceImp. One lists the descendants of a category by
 * hierarchy-id prefix. The other tests whether a different category under the same parent already
 * uses a name. Both build an HQLInfo where block with named parameters and run it through the
 * inherited findList or findFirstOne.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.property.model.SysPropertyCategory;
import com.selnotix.kmss.sys.property.service.ISysPropertyCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class SysPropertyCategoryServiceImp extends BaseServiceImp implements
		ISysPropertyCategoryService {


	@SuppressWarnings("unchecked")
	@Override
	public List<SysPropertyCategory> getAllChildCategory(
			String fdHierarchyId, String categoryId) {
		if (fdHierarchyId == null) {
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("sysPropertyCategory.fdId != :categoryId"
						+ " and sysPropertyCategory.fdHierarchyId like :fdHierarchyId ");
		// String.valueOf turns a null categoryId into the text "null", so in that case no real row
		// is excluded by id.
		hqlInfo.setParameter("categoryId", String.valueOf(categoryId));
		// A LIKE prefix match on the hierarchy id. The fdId condition then removes the starting
		// category itself.
		hqlInfo.setParameter("fdHierarchyId", fdHierarchyId + "%");
		List<SysPropertyCategory> results = null;
		try {
			results = findList(hqlInfo);
		} catch (Exception e) {
			// Query failures are printed and swallowed, and the method then returns null, just as
			// it does for a null fdHierarchyId.
			e.printStackTrace();
		}
		return results;
	}

	@Override
	public boolean checkCategoryNameExist(String fdId, String fdName,
			String parentId) throws Exception {
		// A missing id or name is answered as "exists" without querying.
		if (StringUtil.isNull(fdId) || StringUtil.isNull(fdName)) {
			return true;
		}
		// 增加相同父分类判断
		String wherepid = "";
		if (StringUtil.isNotNull(parentId)) {
			wherepid = "and sysPropertyCategory.hbmParent.fdId = :parentId";
		}else{
			wherepid = "and sysPropertyCategory.hbmParent.fdId is null";
		}
		String sql = "sysPropertyCategory.fdId <> :fdId  and sysPropertyCategory.fdName= :fdName "+ wherepid;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(sql);
		hqlInfo.setParameter("fdId", fdId);
		hqlInfo.setParameter("fdName", fdName);
		// parentId is bound only when the where block references it. With no parent, the is-null
		// condition limits the check to root categories.
		if (StringUtil.isNotNull(parentId)) {
			hqlInfo.setParameter("parentId", parentId);
		}
		Object obj = findFirstOne(hqlInfo);
		if (obj == null) {
			return false;
		}
		return true;
	}

}
