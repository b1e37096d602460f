/*
 * Base for the category-preview services: each subclass supplies saving a preview, listing child
 * categories and counting documents under a category. Reading a stored preview is shared by all
 * subclasses and goes through the base DAO.
 */
package com.selnotix.kmss.sys.simplecategory.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;

import java.util.List;

/**
 * 分类预览服务：由各模块给出预览的保存、下级分类和文档数的计算
 */
public abstract class SysSimpleCategoryPreviewServiceImp extends BaseServiceImp {

	/**
	 * 保存一条新的预览
	 */
	public abstract void addCategoryPreviewBySomething(String previewContent, String categoryId,
			String authAreaId, String isEnableIsSolation) throws Exception;

	/**
	 * 下级分类（categoryId为空时为顶级分类）
	 */
	public abstract List<SysSimpleCategoryAuthTmpModel> getCategoryList(String categoryId,
			String authAreaId) throws Exception;

	/**
	 * 分类及其下级分类中的文档数
	 */
	public abstract Integer getDocAmount(SysSimpleCategoryAuthTmpModel category,
			String authAreaId) throws Exception;

	public SysSimpleCategoryPreviewModel getCategoryPreview(String authAreaId,
			String categoryId) throws Exception {
		// Casts the base DAO to ISysSimpleCategoryPreviewDao, so the DAO a subclass is wired with
		// must implement that interface or this call throws ClassCastException.
		return ((ISysSimpleCategoryPreviewDao) getBaseDao()).getCategoryPreview(authAreaId,
				categoryId);
	}
}
