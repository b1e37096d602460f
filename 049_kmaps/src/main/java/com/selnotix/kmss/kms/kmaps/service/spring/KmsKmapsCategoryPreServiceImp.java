/*
 * Stores and reads category previews for knowledge maps on top of the shared simple-category
 * preview service. getCategoryList returns the children of a category, or the root categories when
 * no id is given. getDocAmount counts documents under one category, addCategoryPreviewBySomething
 * saves rendered markup, and getCategoryPreview reads it back through the preview DAO.
 * kmsKmapsMainService and kmsKmapsCategoryService must be set through their setters before these
 * calls.
 */
package com.selnotix.kmss.kms.kmaps.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategoryPre;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryPreService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewServiceImp;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

public class KmsKmapsCategoryPreServiceImp extends  SysSimpleCategoryPreviewServiceImp implements IKmsKmapsCategoryPreService {
	protected IKmsKmapsMainService kmsKmapsMainService;
	protected IKmsKmapsCategoryService kmsKmapsCategoryService;

	public void setKmsKmapsMainService(IKmsKmapsMainService kmsKmapsMainService) {
		this.kmsKmapsMainService = kmsKmapsMainService;
	}
	public void setKmsKmapsCategoryService(
			IKmsKmapsCategoryService kmsKmapsCategoryService) {
		this.kmsKmapsCategoryService = kmsKmapsCategoryService;
	}
	@Override
	public void addCategoryPreviewBySomething(String previewContent, String categoryId,
			String authAreaId, String isEnableIsSolation) throws Exception {
		KmsKmapsCategoryPre kmsKmapsCategoryPre = new KmsKmapsCategoryPre();
		kmsKmapsCategoryPre.setFdId(IDGenerator.generateID());
		kmsKmapsCategoryPre.setCreateDate(new Date());
		kmsKmapsCategoryPre.setAuthAreaId(authAreaId);
		kmsKmapsCategoryPre.setFdPreContent(previewContent);
		kmsKmapsCategoryPre.setIsDataIsolation(isEnableIsSolation);
		if(StringUtil.isNull(categoryId)){
			kmsKmapsCategoryPre.setFdCategoryId(null);
		}else{
			kmsKmapsCategoryPre.setFdCategoryId(categoryId);
		}
		super.add(kmsKmapsCategoryPre);
	}
	@Override
	public SysSimpleCategoryPreviewModel getCategoryPreview(String authAreaId,
			String categoryId) throws Exception {
			// getBaseDao() must return an ISysSimpleCategoryPreviewDao, otherwise this cast throws
			// ClassCastException.
			return ((ISysSimpleCategoryPreviewDao) getBaseDao()).getCategoryPreview(authAreaId, categoryId);
	}
	/**
	 * 查找知识地图的第一层分类的parentId为空，某级中心的categoryList的parentId为其categoryId
	 */
	@Override
	public List<SysSimpleCategoryAuthTmpModel> getCategoryList(String categoryId, String authAreaId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String sql = "";
		// An empty categoryId selects the categories with no parent; otherwise the direct children
		// of that category are selected, with the id bound as a parameter.
		if (StringUtil.isNotNull(categoryId)) {
			sql = "kmsKmapsCategory.hbmParent.fdId = :categoryId";
			hqlInfo.setParameter("categoryId", categoryId);
		} else {
			sql = "kmsKmapsCategory.hbmParent.fdId is null";
		}
		hqlInfo.setWhereBlock(sql);
		// Ties in fdOrder are broken by name and then by id.
		hqlInfo.setOrderBy("kmsKmapsCategory.fdOrder,kmsKmapsCategory.fdName,kmsKmapsCategory.fdId asc");
		return kmsKmapsCategoryService.findList(hqlInfo);
	}
	@Override
	public Integer getDocAmount(
			SysSimpleCategoryAuthTmpModel sysSimpleCategoryAuthTmpModel,
			String authAreaId) throws Exception {
		// Uses the same prefix rule as the preview manager's count: new-version documents whose
		// status starts with "3" and whose category hierarchy id starts with this category's.
		// authAreaId does not enter the query.
		String fdHierarchyId = sysSimpleCategoryAuthTmpModel.getFdHierarchyId();
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "kmsKmapsMain";
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("((" + tableName + ".docIsNewVersion=1) and ");
		whereBlock.append(tableName + ".docStatus like '3%') and substring(");
		whereBlock.append(tableName + ".docCategory.fdHierarchyId,1,");
		whereBlock.append(fdHierarchyId.length() + ")='" + fdHierarchyId + "'");
		hqlInfo.setWhereBlock(whereBlock.toString());
		return kmsKmapsMainService.findList(hqlInfo).size();
	}
	
}
