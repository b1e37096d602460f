/*
 * Stores and reads category preview snapshots for knowledge categories and supplies the data the
 * preview builds on. It fetches a preview by auth area and category through the preview DAO and
 * adds new preview records. It counts knowledge-relation records under a category hierarchy and
 * lists the child categories of a category. The relation and category services are injected
 * through setters and must be set before getDocAmount or getCategoryList runs.
 */
package com.selnotix.kmss.kms.category.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.category.model.KmsCategoryPreview;
import com.selnotix.kmss.kms.category.service.IKmsCategoryKnowledgeRelService;
import com.selnotix.kmss.kms.category.service.IKmsCategoryMainService;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.ISysSimpleCategoryPreviewDao;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryPreviewModel;
import com.selnotix.kmss.sys.simplecategory.service.spring.SysSimpleCategoryPreviewServiceImp;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

public class KmsCategoryPreviewServiceImp   extends  SysSimpleCategoryPreviewServiceImp {

	/**
	 * Used only by getDocAmount for the count query.
	 */
	private IKmsCategoryKnowledgeRelService kmsCategoryKnowledgeRelService;

	/**
	 * Used only by getCategoryList to query categories.
	 */
	private IKmsCategoryMainService kmsCategoryMainService;

	public IKmsCategoryMainService getKmsCategoryMainService() {
		return kmsCategoryMainService;
	}

	public void setKmsCategoryMainService(
			IKmsCategoryMainService kmsCategoryMainService) {
		this.kmsCategoryMainService = kmsCategoryMainService;
	}

	public IKmsCategoryKnowledgeRelService getKmsCategoryKnowledgeRelService() {
		return kmsCategoryKnowledgeRelService;
	}

	public void setKmsCategoryKnowledgeRelService(
			IKmsCategoryKnowledgeRelService kmsCategoryKnowledgeRelService) {
		this.kmsCategoryKnowledgeRelService = kmsCategoryKnowledgeRelService;
	}

	//获取对应的预览
	public SysSimpleCategoryPreviewModel getCategoryPreview(String authAreaId,String categoryId) throws Exception {
		// Requires the configured base DAO to implement ISysSimpleCategoryPreviewDao; otherwise
		// the cast throws ClassCastException.
		return ((ISysSimpleCategoryPreviewDao) getBaseDao()).getCategoryPreview(authAreaId,categoryId);
	}
	
	public void addCategoryPreviewBySomething(String previewContent,String categoryId,String authAreaId,String isEnableIsSolation) throws Exception {
		
		KmsCategoryPreview  kmsCategoryPreview=new KmsCategoryPreview();
		// A fresh id and timestamp on every call mean repeated calls add separate records instead
		// of updating one.
		kmsCategoryPreview.setFdId(IDGenerator.generateID());
		kmsCategoryPreview.setCreateDate(new Date());
		kmsCategoryPreview.setAuthAreaId(authAreaId);
		kmsCategoryPreview.setFdPreContent(previewContent);
		kmsCategoryPreview.setIsDataIsolation(isEnableIsSolation);
		
		// A category id that StringUtil.isNull rejects is stored as null, so such values never
		// reach the record.
		if(StringUtil.isNull(categoryId)){
			kmsCategoryPreview.setFdCategoryId(null);
		}else{
			kmsCategoryPreview.setFdCategoryId(categoryId);
		}
		
		// Persists through the inherited add, so any checks the base service applies also apply
		// here.
		super.add(kmsCategoryPreview);
	}

	@Override
	public Integer getDocAmount(SysSimpleCategoryAuthTmpModel sysSimpleCategoryAuthTmpModel,String authAreaId)
			throws Exception {
		// Uses the same prefix rule as the manager, so a category and all its descendants are
		// counted together.
		String fdHierarchyId=sysSimpleCategoryAuthTmpModel.getFdHierarchyId();
		
		HQLInfo hqlInfo = new HQLInfo();
		String tableName = "kmsCategoryKnowledgeRel";
		StringBuffer whereBlock = new StringBuffer();
        whereBlock.append(" substring(");
		whereBlock.append(tableName+".fdCategory.fdHierarchyId,1,");
		whereBlock.append(fdHierarchyId.length()+")");
		whereBlock.append("='"+fdHierarchyId+"'");
		hqlInfo.setWhereBlock(whereBlock.toString());
		// Returns the size of the full list of matching relation records.
		return kmsCategoryKnowledgeRelService.findList(hqlInfo).size();
	}

	@Override
	public List<SysSimpleCategoryAuthTmpModel> getCategoryList(String categoryId,String authAreaId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String sql;
		// A given id selects that category's direct children through a bound parameter; otherwise
		// only top-level categories without a parent are returned. Either way the query covers one
		// level only.
		if (StringUtil.isNotNull(categoryId)) {
			sql = "kmsCategoryMain.hbmParent.fdId = :categoryId";
			hqlInfo.setParameter("categoryId", categoryId);
		} else {
			sql = "kmsCategoryMain.hbmParent.fdId is null";
		}
		hqlInfo.setWhereBlock(sql);
		return kmsCategoryMainService.findList(hqlInfo);
	}


}
