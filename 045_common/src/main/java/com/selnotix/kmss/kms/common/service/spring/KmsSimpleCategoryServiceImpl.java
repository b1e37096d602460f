/*
 * Adds a duplicate-name check to simple category saves. add and update first ask
 * checkCategoryNameExist whether another category of the same class, with the same name, sits
 * under the same parent or also at top level, and they refuse the save if it does. add reports the
 * clash through a localized message key, while update throws a plain exception that names the
 * category.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.common.service.IKmsSimpleCategoryService;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.StringUtil;

import org.springframework.util.ClassUtils;

public class KmsSimpleCategoryServiceImpl extends SysSimpleCategoryServiceImp
		implements IKmsSimpleCategoryService {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysSimpleCategoryAuthTmpModel categoryModel = (SysSimpleCategoryAuthTmpModel) modelObj;
		if (checkCategoryNameExist((SysSimpleCategoryAuthTmpModel) modelObj)) {
			throw new KmssException(new KmssMessage(
					"kms-common:msg.hasExist", null));
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysSimpleCategoryAuthTmpModel categoryModel = (SysSimpleCategoryAuthTmpModel) modelObj;
		if (checkCategoryNameExist((SysSimpleCategoryAuthTmpModel) modelObj)) {
			throw new Exception(new StringBuilder(
					String.valueOf(categoryModel.getFdName())).append(
					"已经在系统中存在同名.").toString());
		} else {
			super.update(modelObj);
		}
	}

	/**
	 * 检查目录的命名是否重复
	 */
	@Override
	public <T extends SysSimpleCategoryAuthTmpModel> boolean checkCategoryNameExist(
			T categoryModel) throws Exception {
		if (categoryModel == null) {
			return false;
		}
		// The HQL alias is the class's short name with a lower-case first letter and a trailing
		// dot, so "KmsDocCategory" becomes "kmsDocCategory.". The alias prefixes every property
		// and joins hbmParent as chbm.
		String hbmTable = ClassUtils.getShortName(categoryModel.getClass());
		hbmTable = new StringBuilder(hbmTable.substring(0, 1).toLowerCase())
				.append(hbmTable.substring(1)).append(".").toString();
		String categoryId = categoryModel.getFdId();
		String categoryName = categoryModel.getFdName();
		String parentId = null;
		if (categoryModel.getFdParent() != null) {
			parentId = categoryModel.getFdParent().getFdId();
		}
		// When the ID or the name is empty, no query runs and the result is false, so the query
		// always has both parameters bound.
		if (StringUtil.isNull(categoryId) || StringUtil.isNull(categoryName)) {
			return false;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock(new StringBuilder("left join ").append(hbmTable)
				.append("hbmParent chbm").toString());
		// The category is excluded by its own ID, so updating it without renaming it does not
		// match itself.
		StringBuilder whereBlock = new StringBuilder().append(
				new StringBuilder(String.valueOf(hbmTable)).append(
						"fdId <> :categoryId  and ").toString()).append(
				new StringBuilder(String.valueOf(hbmTable)).append(
						"fdName= :categoryName").toString());
		// Only siblings count. Example: "Docs" under P clashes with another "Docs" under P, but
		// not with one under Q or one at top level.
		if (StringUtil.isNotNull(parentId)) {
			whereBlock.append(" and chbm.fdId = :hbmParent");
			hqlInfo.setParameter("hbmParent", parentId);
		} else {
			whereBlock.append(" and chbm.fdId is null");
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		hqlInfo.setParameter("categoryId", categoryId);
		hqlInfo.setParameter("categoryName", categoryName);
		Object result = findFirstOne(hqlInfo);
		// Any first match means the name is already taken.
		return result == null ? Boolean.FALSE : Boolean.TRUE;
	}
}
