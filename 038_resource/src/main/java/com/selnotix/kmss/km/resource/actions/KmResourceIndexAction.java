/*
 * Builds the filtered, paged lists of resource requests, which are kmResourceMain records, from
 * request parameters. The request service and category service are fetched from the bean container
 * on first use and then kept in fields. changeFindPageHQLInfo first lets the parent prepare the
 * query. It then adds status, creator and borrowed-resource conditions and lets the workflow
 * helper add approval limits. Next it wraps the result in parentheses and adds a category or
 * template condition with AND. Generic criteria from the request are applied last.
 */
package com.selnotix.kmss.km.resource.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.resource.model.KmResourceMain;
import com.selnotix.kmss.km.resource.service.IKmResourceMainService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

public class KmResourceIndexAction extends DataAction {

	protected IKmResourceMainService kmResourceMainService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmResourceMainService == null) {
			kmResourceMainService = (IKmResourceMainService) getBean("kmResourceMainService");
		}
		return kmResourceMainService;
	}
	
	/**
	 * Fetched on the first call to getCategoryServiceImp and reused after that.
	 */
	private ISysCategoryMainService categoryMainService;
	
	protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
		if(categoryMainService==null){
			categoryMainService=(ISysCategoryMainService)getBean("sysCategoryMainService");
		}
		return categoryMainService;
	}
	
	@Override
	protected String getParentProperty() {
		return "fdResourceInfo";
	}
	
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String whereBlock = hqlInfo.getWhereBlock();
		if (StringUtil.isNull(whereBlock)) {
			// Starting from " 1=1 " lets every later clause begin with " and ", whichever filters
			// apply.
			whereBlock = " 1=1 ";
		}
		String status = request.getParameter("status");
		String mydoc = request.getParameter("mydoc");
		
		if (StringUtil.isNotNull(status)) {
			if (!"all".equals(status)) {
				whereBlock += " and kmResourceMain.docStatus=:status";
				hqlInfo.setParameter("status", status);
			} else {
				// "all" keeps every status code that starts with 3, such as 31 pending, 32
				// feedback and 33 cancelled.
				whereBlock += " and kmResourceMain.docStatus like '3%'";
			}
		}
		// 过滤掉待提交与被驳回的
		if("category".equals(request.getParameter("type"))){
			// Limits the list to codes 30, 31 and 32 only.
			whereBlock += " and kmResourceMain.docStatus in('30','31','32')";
		}
		if ("true".equals(mydoc)) {
			whereBlock += " and kmResourceMain.docCreator.fdId=:creatorId";
			hqlInfo.setParameter("creatorId", UserUtil.getUser().getFdId());
		}
		// 获取我的借阅查询条件
		String method = request.getParameter("method");
		if ("borrowingConditions".equals(method)) {
			String fdId = request.getParameter("fdId");
			// method=borrowingConditions limits the list to requests for the single resource info
			// whose id is in fdId.
			whereBlock += " and kmResourceMain.fdResourceInfo.fdId=:fdId ";
			hqlInfo.setParameter("fdId", fdId);
		}

		// Written back before the workflow and category steps, because both later read the where
		// block from hqlInfo.
		hqlInfo.setWhereBlock(whereBlock);
		String paraMyFlow = request.getParameter("myflow");
		if(StringUtil.isNotNull(paraMyFlow)){
			//我的待办
			if(paraMyFlow.equals("0")){
				SysFlowUtil.buildLimitBlockForMyApproval("kmResourceMain",hqlInfo);
			}
			//我的审批
			else if(paraMyFlow.equals("1")){
				SysFlowUtil.buildLimitBlockForMyApproved("kmResourceMain",hqlInfo);
			}
		}
		String categoryId = request.getParameter("categoryId");
		if(StringUtil.isNotNull(categoryId)){
			String whereBlockFrame = hqlInfo.getWhereBlock();
			if(StringUtil.isNull(whereBlockFrame)){
				whereBlockFrame="1=1 and ";
			}else{
				// Parentheses keep any OR inside the earlier block from mixing with the category
				// condition added next.
				whereBlockFrame="("+whereBlockFrame+") and ";
			}
			SysCategoryMain category= (SysCategoryMain) getCategoryServiceImp(request)
					.findByPrimaryKey(categoryId,null,true);
			if(category != null){
				whereBlockFrame+=" kmResourceMain.fdResourceInfo.docCategory.fdHierarchyId like :category";
				// Prefix match on the hierarchy id, so a category id also matches requests whose
				// resource sits in any subcategory.
				hqlInfo.setParameter("category", category.getFdHierarchyId()+"%");
			} else {
				// When no category has this id, the value is taken as the id of the resource info
				// itself.
				whereBlockFrame+=" kmResourceMain.fdResourceInfo.fdId = :template";
				hqlInfo.setParameter("template", categoryId);
			}
			
			hqlInfo.setWhereBlock(whereBlockFrame);
		}
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo, KmResourceMain.class);
	}
}
