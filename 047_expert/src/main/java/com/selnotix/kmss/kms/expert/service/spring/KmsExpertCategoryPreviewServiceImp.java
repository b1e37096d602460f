/*
 * Expert-specific implementation of the simple-category preview service. It saves preview
 * snapshots and reads them back through the preview DAO. It lists expert types as the category
 * tree, either as roots or as children of one type. It also counts the experts under a category
 * subtree. The two injected services provide the expert-type and expert-info queries that the tree
 * and count methods run.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.expert.model.KmsExpertCategoryPreview;
import com.selnotix.kmss.kms.expert.service.IKmsExpertInfoService;
import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewServiceImp;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

public class KmsExpertCategoryPreviewServiceImp extends
		SysSimpleCategoryPreviewServiceImp {
	/**
	 * Used only by getCategoryList; it must be injected before that method is called.
	 */
	private IKmsExpertTypeService kmsExpertTypeService=null;
	protected IKmsExpertInfoService kmsExpertInfoService;

	public void setKmsExpertTypeService(
			IKmsExpertTypeService kmsExpertTypeService) {
		this.kmsExpertTypeService = kmsExpertTypeService;
	}

	public void setKmsExpertInfoService(
			IKmsExpertInfoService kmsExpertInfoService) {
		this.kmsExpertInfoService = kmsExpertInfoService;
	}

	@Override
	public void addCategoryPreviewBySomething(String previewContent,
			String categoryId, String authAreaId, String isEnableIsSolation)
			throws Exception {
		KmsExpertCategoryPreview kmsExpertCategoryPreview = new KmsExpertCategoryPreview();
		// Each preview gets a fresh generated id and the current time, so repeated calls add new
		// rows and never update an old one.
		kmsExpertCategoryPreview.setFdId(IDGenerator.generateID());
		kmsExpertCategoryPreview.setCreateDate(new Date());
		kmsExpertCategoryPreview.setAuthAreaId(authAreaId);
        kmsExpertCategoryPreview.setFdPreContent(previewContent);
        kmsExpertCategoryPreview.setIsDataIsolation(isEnableIsSolation);
        // A blank category id is stored as null, so an empty string and null both mean the
        // top-level preview.
        if (StringUtil.isNull(categoryId)) {
        	kmsExpertCategoryPreview.setFdCategoryId(null);
        }else{
        	kmsExpertCategoryPreview.setFdCategoryId(categoryId);
        }
        super.add(kmsExpertCategoryPreview);
	}
	
	@Override
	public SysSimpleCategoryPreviewModel getCategoryPreview(String authAreaId,
			String categoryId) throws Exception {
		 // The configured base DAO must implement ISysSimpleCategoryPreviewDao, or this cast
		 // throws a ClassCastException.
		 return ((ISysSimpleCategoryPreviewDao) getBaseDao()).getCategoryPreview(authAreaId, categoryId);
	}
	
	@Override
	public List<SysSimpleCategoryAuthTmpModel> getCategoryList(String categoryId,
			String authAreaId) throws Exception {
		String orderBy = "kmsExpertType.fdOrder";
		String whereBlock="";
		HQLInfo hqlInfo = new HQLInfo();
        // A non-blank categoryId selects that type's direct children; a blank one selects the root
        // types that have no parent. Both are sorted by fdOrder.
        if(StringUtil.isNotNull(categoryId)){
        	whereBlock = "kmsExpertType.hbmParent.fdId = :hbmParentId";
    		hqlInfo.setParameter("hbmParentId", categoryId);
        }else{
        	whereBlock = "kmsExpertType.hbmParent is null ";
        }
        hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		// The expert-type results are returned as the category models that the preview base class
		// works with.
		return kmsExpertTypeService.findList(hqlInfo);
	}
	
	@Override
	public Integer getDocAmount(SysSimpleCategoryAuthTmpModel templateModel,
			String authAreaId) throws Exception {
		// 计算数量
		String fdHierarchyId = templateModel.getFdHierarchyId();// 模板树结构字段
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "kmsExpertInfo";
		StringBuffer whereBlock = new StringBuffer();
		// Same prefix match as the preview manager: hierarchy id "x1x2x" counts experts whose type
		// hierarchy starts with those 5 characters, so descendants are included.
		whereBlock.append("substring(");
		whereBlock.append(tableName + ".kmsExpertType.fdHierarchyId,1,");
		whereBlock.append(fdHierarchyId.length() + ")='" + fdHierarchyId + "'");
		hqlInfo.setWhereBlock(whereBlock.toString());
		// The count is the size of the fully loaded expert list.
		return kmsExpertInfoService.findList(hqlInfo).size();
	}
}
