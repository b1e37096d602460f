/*
 * Builds one level of a tree of meeting-resource categories and resource records. getDataList
 * reads categoryId. When it is blank, the level holds the root categories of the resource model
 * plus the resource records that have no category; otherwise it holds the direct subcategories and
 * the records filed in that category. Only records whose fdMeetingResource equals 1 are listed.
 * Category nodes come first, ordered by fdOrder, followed by record nodes in their own fdOrder,
 * and both queries pass the same default all-check parameters.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.meeting.model.KmMeetingresInfo;
import com.selnotix.kmss.km.meeting.service.IKmMeetingresInfoService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmMeetingresMeetingTreeServiceImp implements IXMLDataBean {

	private IKmMeetingresInfoService kmMeetingresInfoService;

	private ISysCategoryMainService sysCategoryMainService;

	public void setKmMeetingresInfoService(
			IKmMeetingresInfoService kmMeetingresInfoService) {
		this.kmMeetingresInfoService = kmMeetingresInfoService;
	}

	public void setSysCategoryMainService(
			ISysCategoryMainService sysCategoryMainService) {
		this.sysCategoryMainService = sysCategoryMainService;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		String categoryId = requestInfo.getParameter("categoryId");
		// The model name comes from the resource service rather than a literal, so categories are
		// matched to whatever model that service reports.
		String modelName = kmMeetingresInfoService.getModelName();
		String cateWhereBlock = "";
		String infoWhereBlock = "";
		HQLInfo cateHqlInfo = new HQLInfo();
		HQLInfo infoHqlInfo = new HQLInfo();
		if(StringUtil.isNull(categoryId)){
			cateWhereBlock = " sysCategoryMain.hbmParent is null"
					+" and sysCategoryMain.fdModelName = :modelName";
			cateHqlInfo.setParameter("modelName", modelName);
			// With no category given, uncategorized records are shown at the root alongside the
			// top-level categories.
			infoWhereBlock = "kmMeetingresInfo.docCategory is null"
					+" and kmMeetingresInfo.fdMeetingResource = 1";

		}else{
			cateWhereBlock = "sysCategoryMain.hbmParent.fdId=:categoryId"
					+" and sysCategoryMain.fdModelName = :modelName";
			cateHqlInfo.setParameter("modelName", modelName);
			cateHqlInfo.setParameter("categoryId", categoryId);
			infoWhereBlock = "kmMeetingresInfo.docCategory.fdId= :categoryId"
					+" and kmMeetingresInfo.fdMeetingResource = 1";
			// The record query binds categoryId itself because it uses a separate HQLInfo from the
			// category query.
			infoHqlInfo.setParameter("categoryId", categoryId);
		}
		cateHqlInfo.setWhereBlock(cateWhereBlock);
		cateHqlInfo.setOrderBy("sysCategoryMain.fdOrder");
		cateHqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,SysAuthConstant.AllCheck.DEFAULT);
		// findList returns entity objects, hence the casts to SysCategoryMain here and to
		// KmMeetingresInfo below.
		List cateList = sysCategoryMainService.findList(cateHqlInfo);
		for(int i = 0 ; i<cateList.size() ; i++){
			SysCategoryMain sysCategoryMain = (SysCategoryMain)cateList.get(i);
			HashMap node = new HashMap();
			node.put("text", sysCategoryMain.getFdName());
			node.put("value", sysCategoryMain.getFdId());
			// Category nodes are shown without a checkbox; record nodes omit this key and set
			// isAutoFetch to "0" instead.
			node.put("isShowCheckBox", false);
			rtnList.add(node);
		}

		infoHqlInfo.setWhereBlock(infoWhereBlock);
		infoHqlInfo.setOrderBy("kmMeetingresInfo.fdOrder");
		infoHqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,SysAuthConstant.AllCheck.DEFAULT);
		List infoList = kmMeetingresInfoService.findList(infoHqlInfo);
		for(int i = 0 ; i < infoList.size(); i++){
			KmMeetingresInfo kmMeetingresInfo = (KmMeetingresInfo)infoList.get(i);
			HashMap node = new HashMap();
			node.put("text", kmMeetingresInfo.getFdName());
			node.put("value", kmMeetingresInfo.getFdId());
			node.put("isAutoFetch", "0");
			rtnList.add(node);
		}

		return rtnList;
	}

}
