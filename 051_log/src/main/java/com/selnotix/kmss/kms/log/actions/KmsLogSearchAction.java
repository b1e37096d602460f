/*
 * Serves the search-log pages. list pages KmsLogSearch records filtered by operator and creation
 * date, with a count of opened documents per search. view pages the KmsLogSearchDoc rows recorded
 * under one search, and docview forwards to a document's own view page. gotoResultView builds a
 * time-window report of either search keywords or searched documents. The paging methods share one
 * pattern: request parameters fill an HQLInfo, a where block is built, findPage runs, and the Page
 * is stored on the request as queryPage, with any exception shown on the failure forward.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.log.forms.KmsLogSearchForm;
import com.selnotix.kmss.kms.log.model.KmsLogSearch;
import com.selnotix.kmss.kms.log.service.IKmsLogSearchDocService;
import com.selnotix.kmss.kms.log.service.IKmsLogSearchService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmsLogSearchAction extends ExtendAction {
	/**
	 * Null until getServiceImp looks it up by bean name, then reused.
	 */
	protected IKmsLogSearchService kmsLogSearchService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(kmsLogSearchService==null){
			kmsLogSearchService = (IKmsLogSearchService)getBean("kmsLogSearchService");
		}
		return kmsLogSearchService;
	}
	
	/**
	 * Service for KmsLogSearchDoc rows, resolved the same lazy way; view uses it to page the
	 * documents opened from one search.
	 */
	protected IKmsLogSearchDocService kmsLogSearchDocService;
	protected IKmsLogSearchDocService getKmsLogSearchDocService(HttpServletRequest request) {
		if(kmsLogSearchDocService==null){
			kmsLogSearchDocService = (IKmsLogSearchDocService)getBean("kmsLogSearchDocService");
		}
		return kmsLogSearchDocService;
	}
	
	public ActionForward list(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		String s_pageno = null;
		String s_rowsize = null;
		String orderby = null;
		String ordertype = null;
		boolean isReserve = false;
		try {
			// Fills the form's date range and operator before querying. The returned form is put
			// back on the request under its form name, so the filter page shows these values.
			ActionForm newForm=initFilter(mapping,form,request,response);
			s_pageno = request.getParameter("pageno");
			s_rowsize = request.getParameter("rowsize");
			orderby = request.getParameter("orderby");
			ordertype = request.getParameter("ordertype");
			// An ordertype of "down", in any letter case, asks for descending order. " desc" is
			// appended only if orderby survives the property check below.
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			// Defaults are page 0 and the configured row size. A non-numeric pageno or rowsize
			// makes Integer.parseInt throw, which the catch turns into the failure page.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			// An orderby that HQLUtil.isPropertyList rejects is dropped, leaving the query's
			// default order.
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				orderby = null;
			}
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// The three-argument overload below replaces the base class's where block with
			// operator and date conditions.
			changeFindPageHQLInfo(request, hqlInfo,form);
			// Each page row holds these six columns in this order. openDocSum is a correlated
			// subquery counting the KmsLogSearchDoc rows whose fdSearchId is this search's fdId.
			hqlInfo.setSelectBlock("fdId,fdCreateTime,fdOperatorName,fdSearchKey,(select count(*) from KmsLogSearchDoc where fdSearchId=kmsLogSearch.fdId) as openDocSum,fdIp");
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
			request.setAttribute(getFormName(newForm, request), newForm);
			UserOperHelper.logFindAll(page.getList(), getServiceImp(request).getModelName());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}
	}
	
	/**
	 * Applies the base class's page settings, then builds its own where block from q.fdOperator
	 * and the q.fdCreateTime pair. That where block overwrites any the base set.
	 */
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo,ActionForm form) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String[] createTimeRange=request.getParameterValues("q.fdCreateTime");
		String operator=request.getParameter("q.fdOperator");
		if(!request.getMethod().equals("POST")){
			KmsLogSearchForm searchForm=(KmsLogSearchForm)form;

		}
		// Starting from 1=1 lets each optional condition be appended with " and " without tracking
		// which one comes first.
		String whereBlock="1=1";
		if(StringUtil.isNotNull(operator)){
			HQLInfo h= new HQLInfo();
			whereBlock+=" and kmsLogSearch.fdOperator = (:operator)";
			hqlInfo.setParameter("operator", operator);
		}
		
		// q.fdCreateTime carries the start at index 0 and the end at index 1, and a blank value
		// leaves that side open. The start is padded to 00:00:00 and the end to 23:59:59, so a
		// yyyy-MM-dd range covers both whole days.
		if(createTimeRange!=null){
			String startDate=createTimeRange[0];
			String endDate=createTimeRange[1];
			if(StringUtil.isNotNull(startDate)){
				whereBlock+=" and kmsLogSearch.fdCreateTime>=:startdate";
				Date date = DateUtil.convertStringToDate(startDate+" 00:00:00", "yyyy-MM-dd HH:mm:ss");
				hqlInfo.setParameter("startdate", date);
			}
			if(StringUtil.isNotNull(endDate)){
				whereBlock+=" and kmsLogSearch.fdCreateTime<=:endDate";
				Date date = DateUtil.convertStringToDate(endDate+" 23:59:59", "yyyy-MM-dd HH:mm:ss");
				hqlInfo.setParameter("endDate", date);
			}
			
		}
		hqlInfo.setWhereBlock(whereBlock);
	}
	
	
	/**
	 * If neither startDate nor endDate is given, the range defaults to the 30 days ending today,
	 * in yyyy-MM-dd form. The operator id and name are copied only when an id is present, so a
	 * name without an id is ignored. The same form object is returned.
	 */
	protected ActionForm initFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmsLogSearchForm logForm=(KmsLogSearchForm)form;
		String startDate=request.getParameter("startDate");
		String endDate=request.getParameter("endDate");
		String operatorId=request.getParameter("fdOperatorId");
		String operatorName=request.getParameter("fdOperatorName");
		if(StringUtil.isNull(startDate)&&StringUtil.isNull(endDate)){
			endDate=DateUtil.convertDateToString(new Date(), "yyyy-MM-dd");
			startDate=DateUtil.convertDateToString(DateUtil.getNextDay(new Date(), -30), "yyyy-MM-dd");
		}
		logForm.setStartTime(startDate);
		logForm.setEndTime(endDate);
		if(StringUtil.isNotNull(operatorId)){
			logForm.setFdOperator(operatorId);
			logForm.setFdOperatorName(operatorName);
		}
		return form;
	}

	public ActionForward view(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		String s_pageno = null;
		String s_rowsize = null;
		String orderby = null;
		String ordertype = null;
		boolean isReserve = false;
		try {
			// Without fdId nothing is queried, and the view forward has no queryPage.
			String id = request.getParameter("fdId");
			if (!StringUtil.isNull(id)) {
				KmsLogSearch model = (KmsLogSearch) getServiceImp(request)
						.findByPrimaryKey(id, null, true);
				// A missing record throws NoRecordException, which the catch below turns into the
				// failure page.
				if (model == null) {
					throw new NoRecordException();
				}
				//处理这个编辑的信息，即将点击的这项搜索信息下面的列表信息
				s_pageno = request.getParameter("pageno");
				s_rowsize = request.getParameter("rowsize");
				orderby = request.getParameter("orderby");
				ordertype = request.getParameter("ordertype");
				if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
					isReserve = true;
				}
				int pageno = 0;
				int rowsize = SysConfigParameters.getRowSize();
				if (s_pageno != null && s_pageno.length() > 0) {
					pageno = Integer.parseInt(s_pageno);
				}
				if (s_rowsize != null && s_rowsize.length() > 0) {
					rowsize = Integer.parseInt(s_rowsize);
				}
				if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
					orderby = null;
				}
				if (isReserve && orderby != null) {
					orderby += " desc";
				}
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setOrderBy(orderby);
				hqlInfo.setPageNo(pageno);
				hqlInfo.setRowSize(rowsize);
				// Limits the page to documents opened from this search, matched by the search's
				// fdId.
				hqlInfo.setWhereBlock("fdSearchId=:fdSearchId");
				hqlInfo.setParameter("fdSearchId", model.getFdId());
				
				Page page = getKmsLogSearchDocService(request).findPage(hqlInfo);
				request.setAttribute("queryPage", page);
				UserOperHelper.logFind(model);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("view", mapping, form, request, response);
		}
	}
	
	/**
	 * Finds the document model named by fdModelName in the data dictionary, puts fdModelId in
	 * place of ${fdId} in that model's URL and forwards the request there. It returns null in
	 * every case. When either parameter is blank, no forward happens.
	 */
	public ActionForward docview(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		String fdModelId=request.getParameter("fdModelId");
		String fdModelName=request.getParameter("fdModelName");
		if(StringUtil.isNotNull(fdModelId)&&StringUtil.isNotNull(fdModelName)){
			SysDictModel model = SysDataDict.getInstance()
			.getModel(fdModelName);
			String url=model.getUrl();
			url=url.replace("${fdId}", fdModelId);
			request.getRequestDispatcher(url).forward(request, response);
		}
		return null;
	}
	
	public ActionForward gotoResultView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		String s_pageno = null;
		String s_rowsize = null;
		String orderby = null;
		String ordertype = null;
		boolean isReserve = false;
		try {
			s_pageno = request.getParameter("pageno");
			s_rowsize = request.getParameter("rowsize");
			orderby = request.getParameter("orderby");
			ordertype = request.getParameter("ordertype");
			
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				orderby = null;
			}
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// buildFindPageHQLInfo also picks the select and from blocks by searchMethod, so rows
			// are column arrays whose layout depends on that parameter.
			buildFindPageHQLInfo(request, hqlInfo,form);
			Page page = getServiceImp(request).findPage(hqlInfo);
			UserOperHelper.logFindAll(page.getList(), getServiceImp(request).getModelName());
			String searchMethod=request.getParameter("searchMethod");
			//如果是查看搜索的文档详情，需要从离散转化为有意义的语句
			if("searchDoc".equals(searchMethod)){
				List<Object[]> list=page.getList();
				SysDictModel docModel=null;
				// In the searchDoc layout, index 1 holds the document model name. It is replaced
				// in place by the model's localized label, or by an empty string when the
				// dictionary has no such model.
				for(Object[] obj:list){
					docModel=SysDataDict.getInstance().getModel(obj[1].toString());
					obj[1]=docModel!=null?ResourceUtil.getString(docModel.getMessageKey()):"";
				}
			}
			
			// Index 3 is a creation time in both layouts. date2 comes from the first row and date1
			// from the last, and neither is set for an empty page.
			if(page.getList()!=null&&page.getList().size()>0){
				request.setAttribute("date2", DateUtil.convertDateToString((Date)(((Object[])page.getList().get(0))[3]), "yyyy-MM-dd HH:mm:ss"));
				request.setAttribute("date1", DateUtil.convertDateToString((Date)(((Object[])page.getList().get(page.getList().size()-1))[3]), "yyyy-MM-dd HH:mm:ss"));
			}
			request.setAttribute("queryPage", page);
			
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {
			return getActionForward("personList", mapping, form, request, response);
		}
	}

	/**
	 * Reads the month from characters 5–6 and the year from characters 1–4 of the input, adds step
	 * to the month and returns the first day of that month, reparsed and reformatted with
	 * PATTERN_DATE. For example, month 05 with step 1 yields month 06, day 01.
	 */
	private String getStrDate(String monthStartTime, int step){
		int month= Integer.parseInt(monthStartTime.substring(5, 7))+step;
		String dateStr=monthStartTime.substring(1, 5)+"-"+(month<=9?"0"+month:month)+"-"
		+"01";
		dateStr=DateUtil.convertDateToString(DateUtil.convertStringToDate(dateStr, DateUtil.PATTERN_DATE),DateUtil.PATTERN_DATE);
		return dateStr;
	}
	
	/**
	 * Returns the day after the given date, parsed and formatted with PATTERN_DATE; callers use it
	 * as an exclusive end bound.
	 */
	private String getStrDateForNextDay(String date){
		Date dateTemp=DateUtil.getNextDay(DateUtil.convertStringToDate(date, DateUtil.PATTERN_DATE), 1);
		return DateUtil.convertDateToString(dateTemp, DateUtil.PATTERN_DATE);
	}
	
	//构建信息
	protected void buildFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo, ActionForm form) throws Exception {
		// Applies the base class's page settings, then derives a start and an exclusive end from
		// fdTimeUnit. Unit 1 moves the start month on by 1 and the end month on by 2. Unit 3 runs
		// from January 1 of yearStartTime's year to January 1 after yearEndTime's year, so year Y
		// to Y ends at (Y+1)-01-01. Unit 4 uses steps 1 and 4. Units 0 and 2 keep startTime and
		// end the day after endTime. Any other unit adds no date condition.
		super.changeFindPageHQLInfo(request, hqlInfo);
		String startDate="";
		String endDate="";
		String fdTimeUnit=request.getParameter("fdTimeUnit");
		if("1".equals(fdTimeUnit)){//天
			startDate=getStrDate(request.getParameter("monthStartTime"),1);
			endDate=getStrDate(request.getParameter("monthEndTime"),2);
		}else if("3".equals(fdTimeUnit)){//月
			String yearStartTime=request.getParameter("yearStartTime");
			String yearEndTime=request.getParameter("yearEndTime");
			startDate=yearStartTime.substring(1, 5)+"-01-01";
			endDate=(Integer.parseInt(yearEndTime.substring(1, 5))+1)+"-"+"01-01";
		}else if("4".equals(fdTimeUnit)){//季
			startDate=getStrDate(request.getParameter("startTime"),1);
			endDate=getStrDate(request.getParameter("endTime"),4);
		}else if("0".equals(fdTimeUnit)||"2".equals(fdTimeUnit)){//小时、周
			startDate=request.getParameter("startTime");
			endDate=getStrDateForNextDay(request.getParameter("endTime"));
		}
		// Stored so the result page can show the window that was queried.
		request.setAttribute("startDate", startDate);
		request.setAttribute("endDate", endDate);
		
		String whereBlock="1=1";
		//查询部门或者人员
		String operatorId=request.getParameter("operatorId");
		// Widens the operator filter to an organization subtree. Every element whose hierarchy id
		// starts with the chosen element's hierarchy id is found, including the element itself,
		// and fdOperator must be one of their ids.
		if(StringUtil.isNotNull(operatorId)){
			ISysOrgElementService sysOrgElementService=(ISysOrgElementService)SpringBeanUtil.getBean("sysOrgElementService");
			HQLInfo h = new HQLInfo();
			h.setWhereBlock("fdHierarchyId like(:operatorId)");
			h.setParameter("operatorId",((SysOrgElement)sysOrgElementService.findByPrimaryKey(operatorId)).getFdHierarchyId()+"%");
			h.setSelectBlock("fdId");
			List list=sysOrgElementService.findList(h);
			whereBlock += " and " + HQLUtil.buildLogicIN("kmsLogSearch.fdOperator",list) + "";
		}
		
		
		// The start is inclusive from midnight and the end is exclusive at midnight, which is why
		// the end dates above point past the chosen period.
		if(StringUtil.isNotNull(startDate)){
			whereBlock+=" and kmsLogSearch.fdCreateTime>=:startdate";
			Date date = DateUtil.convertStringToDate(startDate+" 00:00:00", "yyyy-MM-dd HH:mm:ss");
			hqlInfo.setParameter("startdate", date);
		}
		if(StringUtil.isNotNull(endDate)){
			whereBlock+=" and kmsLogSearch.fdCreateTime<:endDate";
			Date date = DateUtil.convertStringToDate(endDate+" 00:00:00", "yyyy-MM-dd HH:mm:ss");
			hqlInfo.setParameter("endDate", date);
		}
		
		String searchMethod=request.getParameter("searchMethod");
		
		// searchKey keeps KmsLogSearch as the source, clears the ordering and returns keyword, IP,
		// operator name and time. searchDoc joins KmsLogSearchDoc to its KmsLogSearch by
		// fdSearchId and returns keyword, model name, operator name and the document row's time,
		// while the date filter still tests the search's creation time.
		if("searchKey".equals(searchMethod)){
			hqlInfo.setOrderBy(null);
			hqlInfo.setSelectBlock("kmsLogSearch.fdSearchKey,kmsLogSearch.fdIp,kmsLogSearch.fdOperatorName,kmsLogSearch.fdCreateTime");
		}else if("searchDoc".equals(searchMethod)){
			hqlInfo.setFromBlock("com.selnotix.kmss.kms.log.model.KmsLogSearchDoc kmsLogSearchDoc,com.selnotix.kmss.kms.log.model.KmsLogSearch kmsLogSearch");
			hqlInfo.setSelectBlock("kmsLogSearch.fdSearchKey,kmsLogSearchDoc.fdModelName,kmsLogSearch.fdOperatorName,kmsLogSearchDoc.fdCreateTime");
			whereBlock+=" and kmsLogSearchDoc.fdSearchId=kmsLogSearch.fdId";
		}
		hqlInfo.setWhereBlock(whereBlock);
		
	}
	
}
