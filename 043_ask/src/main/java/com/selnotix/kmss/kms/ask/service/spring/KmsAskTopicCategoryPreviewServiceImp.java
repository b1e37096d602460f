/*
 * Stores and reads category preview records for ask topics on the shared simple-category preview
 * framework. New records get a generated id and creation date, and blank category ids are stored
 * as null so they mark the root. One preview is looked up by auth area and category through the
 * preview DAO. Child categories are listed in display order, and topic counts cover a category
 * together with its descendants.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.ask.model.KmsAskTopicCategoryPreview;
import com.selnotix.kmss.kms.ask.service.IKmsAskCategoryService;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewServiceImp;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * 话题目录模板服务器实现
 */
public class KmsAskTopicCategoryPreviewServiceImp extends
		SysSimpleCategoryPreviewServiceImp {
	protected IKmsAskCategoryService	kmsAskCategoryService;
	protected IKmsAskTopicService		kmsAskTopicService;

	public void setKmsAskCategoryService(
			IKmsAskCategoryService kmsAskCategoryService) {
		this.kmsAskCategoryService = kmsAskCategoryService;
	}

	public void setKmsAskTopicService(IKmsAskTopicService kmsAskTopicService) {
		this.kmsAskTopicService = kmsAskTopicService;
	}

	public void addCategoryPreviewBySomething(String previewContent, String categoryId, String authAreaId, String isEnableIsSolation)
			throws Exception {
		KmsAskTopicCategoryPreview kmsAskTopicCategoryPreview = new KmsAskTopicCategoryPreview();
		// The id is generated here instead of being left to the base service.
		kmsAskTopicCategoryPreview.setFdId(IDGenerator.generateID());
		kmsAskTopicCategoryPreview.setCreateDate(new Date());
		kmsAskTopicCategoryPreview.setAuthAreaId(authAreaId);
		kmsAskTopicCategoryPreview.setFdPreContent(previewContent);
		kmsAskTopicCategoryPreview.setIsDataIsolation(isEnableIsSolation);
		// A blank category id is stored as null, so the root preview has a null category rather
		// than an empty string.
		if (StringUtil.isNull(categoryId)) {
			kmsAskTopicCategoryPreview.setFdCategoryId(null);// 存入null值
		}else{
			kmsAskTopicCategoryPreview.setFdCategoryId(categoryId);
		}
		super.add(kmsAskTopicCategoryPreview);
	}

	public SysSimpleCategoryPreviewModel getCategoryPreview(
			String authAreaId, String categoryId) throws Exception {
		
		// The base DAO must implement ISysSimpleCategoryPreviewDao; any other DAO fails with a
		// ClassCastException here.
		SysSimpleCategoryPreviewModel realCatePreviewModel = ((ISysSimpleCategoryPreviewDao) this.getBaseDao()).getCategoryPreview(authAreaId, categoryId);
		
		return realCatePreviewModel;
	}
	
	public List<SysSimpleCategoryAuthTmpModel> getCategoryList(String categoryId, String authAreaId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String sql;
		// Same rules as the ask preview service: an empty id selects top-level categories, ordered
		// by fdOrder, name and id. The category list is returned under the framework's
		// auth-template model type.
		if (StringUtil.isNotNull(categoryId)) {
			sql = "kmsAskCategory.hbmParent.fdId = :categoryId";
			hqlInfo.setParameter("categoryId", categoryId);
		} else {
			sql = "kmsAskCategory.hbmParent.fdId is null";
		}
		hqlInfo.setWhereBlock(sql);
		hqlInfo
				.setOrderBy("kmsAskCategory.fdOrder,kmsAskCategory.fdName,kmsAskCategory.fdId asc");
		return kmsAskCategoryService
				.findList(hqlInfo);
	}

	public Integer getDocAmount(
			SysSimpleCategoryAuthTmpModel sysSimpleCategoryAuthTmpModel,
			String authAreaId) throws Exception {
		String fdHierarchyId = sysSimpleCategoryAuthTmpModel.getFdHierarchyId();
		HQLInfo hqlInfo = new HQLInfo();
		//知识库别名
		String tableName = "kmsAskTopic";
		//hql SQL
		StringBuffer whereBlock = new StringBuffer();
		// Example: a hierarchy id of length 10 gives substring(...,1,10) compared with that id, so
		// topics in the category and every category below it are counted. The count is the size of
		// the list.
		whereBlock.append(" substring(");
		whereBlock.append(tableName+".fdKmsAskCategory.fdHierarchyId,1,");
		whereBlock.append(fdHierarchyId.length()+")='"+fdHierarchyId+"'");
		hqlInfo.setWhereBlock(whereBlock.toString());
		return kmsAskTopicService.findList(hqlInfo).size();
	}
}
