/*
 * Lists and counts read records for a document identified by modelId. changeFindPageHQLInfo
 * narrows the inherited paged read list to one document. getCount puts a comment or read count
 * into the request for the viewCustom page. list builds a page from the document service's
 * addPageList, using a row total the caller passes in. Errors go into KmssMessages and switch the
 * forward to failure.
 */
package com.selnotix.kmss.third.ywork.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.service.IYworkDocReadService;
import com.selnotix.kmss.third.ywork.service.IYworkDocService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 阅读详情
 */
public class YworkDocReadAction extends ExtendAction
{
	protected IYworkDocReadService yworkDocReadService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request)
	{
		if (yworkDocReadService == null)
		{
			yworkDocReadService = (IYworkDocReadService) getBean("yworkDocReadService");
		}
		return yworkDocReadService;
	}
	
	protected IYworkDocService yworkDocService;
	
	public IYworkDocService getYworkDocService() {
		if (yworkDocService == null) {
			yworkDocService = (IYworkDocService) 
				getBean("yworkDocService");
		}
		return yworkDocService;
	}
	
	private ISysOrgElementService sysOrgElementService = null;

	public ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo)
			throws Exception
	{	
		String modelId = request.getParameter("modelId");
		String modelName = request.getParameter("modelName");
		
		// The clause starts with 1=1 so each condition can be appended with and; without a modelId
		// it adds 1!=1, so the query returns no rows instead of all read records.
		StringBuffer where = new StringBuffer("1=1");
		// Each single quote in the parameter is doubled before it is placed in the literal, so a
		// value a'b becomes 'a''b'.
		if(StringUtil.isNotNull(modelId)) {
			where.append(" and yworkDocRead.fdDoc.fdModelId='"+modelId.replace("'", "''")+"'");
		} else {
			where.append(" and 1!=1");
		}
		
		// modelName is optional and only adds a further filter.
		if(StringUtil.isNotNull(modelName)) {
			where.append(" and yworkDocRead.fdDoc.fdModelName='"+modelName.replace("'", "''")+"'");
		}
		hqlInfo.setWhereBlock(where.toString());
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo
				.getOrderBy()));
	}
	
	/**
	 * 页头链接查询结果总数
	 */
	public ActionForward getCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		TimeCounter.logCurrentTime("Action-getCount", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdId = request.getParameter("modelId");
			String type = request.getParameter("type");
			// 单引号转义，防止HQL注入
			List<YworkDoc> list = getYworkDocService().findList("fdModelId='"+(fdId == null ? null : fdId.replace("'", "''"))+"'", null);
				// Only the first matching document is read; count defaults to the string 0 when no
				// document matches or the chosen counter is null.
				if(list!= null && list.size() > 0) { 
					request.setAttribute("count","0"); 
					// A type of 1 selects the comment count and a type of 2 the read count; any
					// other type leaves 0.
					if("1".equals(type)) {
						if(list.get(0).getFdCommentCount() != null) {
							request.setAttribute("count",list.get(0).getFdCommentCount()); 
						}
					} else if("2".equals(type)) {
						if(list.get(0).getFdReadCount() != null) {
							request.setAttribute("count",list.get(0).getFdReadCount()); 
						}
					}
				} else {
					request.setAttribute("count","0"); 
				}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()){
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else{
			return getActionForward("viewCustom", mapping, form, request, response);
		}
		 
	}
	
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			boolean isReserve = false;
			if(ordertype!=null&&ordertype.equalsIgnoreCase("down")){
				isReserve = true;
			}
			// pageno defaults to 0 and rowsize to the configured row size when the parameters are
			// absent; a non-numeric value throws and leads to the failure forward.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (isReserve) {
				orderby += " desc";
			}
			Page page = new Page();
			// The total row count comes from the request, not from a count query; a missing value
			// means 0, which yields an empty page without calling the service.
			String totalCount = request.getParameter("totalCount");
			if(StringUtil.isNull(totalCount)) {
				totalCount = "0";
			}
			long total = Long.parseLong(totalCount);
			if (total > 0) {
				page.setRowsize(rowsize);
				page.setPageno(pageno);
				page.setTotalrows((int)total);
				page.excecute();
				List list = getYworkDocService().addPageList(request);
				// The fetched list is cut to the stated total, so 8 rows with totalCount 5 keep
				// the first 5.
				if(list.size() > total) {
					page.setList(list.subList(0, (int) total));
				} else {
					page.setList(list);
				}
			} else {
				page = Page.getEmptyPage();
			}
			
			
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError())
		{
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		else
		{
			return getActionForward("list", mapping, form, request, response);
		}
	}

}
