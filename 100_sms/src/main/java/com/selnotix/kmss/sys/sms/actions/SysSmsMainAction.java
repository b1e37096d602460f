/*
 * Handles the web actions for SMS records: saving a new message under a monthly per-user sending
 * limit, preparing a blank form with the configured default text, and listing the current user's
 * messages one page at a time. Settings are read from app-config rows that share the SysSmsConfig
 * key, each row picked by its field name. The save path totals the recipients the user has used
 * this month, works out the user's limit, and only then hands the form to the main service. The
 * list path builds an HQLInfo from the paging parameters, narrows it through
 * changeFindPageHQLInfo, and asks the service for the page.
 */
package com.selnotix.kmss.sys.sms.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.appconfig.model.SysAppConfig;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.sms.forms.SysSmsMainForm;
import com.selnotix.kmss.sys.sms.model.SysSmsConfig;
import com.selnotix.kmss.sys.sms.model.SysSmsMain;
import com.selnotix.kmss.sys.sms.model.SysSmsUpperlimit;
import com.selnotix.kmss.sys.sms.service.ISysSmsMainService;
import com.selnotix.kmss.sys.sms.service.ISysSmsUpperlimitService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 短信主表
 */
public class SysSmsMainAction extends ExtendAction {
	/**
	 * Filled either by the setter or, on first use, by a bean lookup in getServiceImp or
	 * showSmsForPersonList.
	 */
	protected ISysSmsMainService sysSmsMainService;

	protected ISysAppConfigService sysAppConfigService;

	protected ISysSmsUpperlimitService sysSmsUpperlimitService;

	public ISysAppConfigService getSysAppConfigService() {
		// Looks up the bean the first time it is needed, so the action also works when nothing was
		// injected through the setter.
		if (sysAppConfigService == null) {
			sysAppConfigService = (ISysAppConfigService) getBean("sysAppConfigService");
		}
		return sysAppConfigService;
	}

	/**
	 * 服务对象 <br/>
	 */
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Same lazy lookup as the other services; every data call in this class goes through the
		// instance cached here.
		if (sysSmsMainService == null) {
			sysSmsMainService = (ISysSmsMainService) getBean("sysSmsMainService");
		}
		return sysSmsMainService;
	}

	/**
	* 保存短信内容
	*
	* @param mapping
	* @param form
	* @param request
	* @param response
	* @return
	* @throws Exception
	*/
	@Override
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 回复配置信息
		SysSmsConfig sc = new SysSmsConfig();
		String Dns = null;
		// 登陆企业ID
		int CorpID = 0;
		// 超时时间
		int TimeOut = 0;
		// 用户唯一标识
		String curPerson = "";
		// 固定登陆名
		String UserName = "";
		// 固定密码
		String PassWord = "";
		// 返回短信Id
		int iRet = 0;
		
		// 读取 Dns 配置
		String sql_where_block = "sysAppConfig.fdKey="
				+ "'com.selnotix.kmss.sys.sms.model.SysSmsConfig' and "
				+ "sysAppConfig.fdField='fdDns'";
		// A value is taken only when exactly one config row matches; if there are no rows or
		// duplicates, the local default is kept.
		List<SysAppConfig> list = getSysAppConfigService().findList(
				sql_where_block, null);
		if (list != null && list.size() == 1) {
			Dns = list.get(0).getFdValue();
		}
		sql_where_block = "sysAppConfig.fdKey="
				+ "'com.selnotix.kmss.sys.sms.model.SysSmsConfig' and "
				+ "sysAppConfig.fdField='fdCorpID'";
		list = getSysAppConfigService().findList(sql_where_block, null);
		if (list != null && list.size() == 1) {
			// Integer.valueOf throws NumberFormatException for a non-numeric value, and this code
			// sits outside the try block, so the exception leaves save.
			CorpID = Integer.valueOf(list.get(0).getFdValue());
		}
		sql_where_block = "sysAppConfig.fdKey="
				+ "'com.selnotix.kmss.sys.sms.model.SysSmsConfig' and "
				+ "sysAppConfig.fdField='fdTimeOut'";
		list = getSysAppConfigService().findList(sql_where_block, null);
		if (list != null && list.size() == 1) {
			TimeOut = Integer.valueOf(list.get(0).getFdValue());
		}
		// All four values come from the logged-in user; the id is used below both in the monthly
		// query and in the limit matching.
		curPerson = UserUtil.getUser().getFdId();
		UserName = UserUtil.getUser().getFdLoginName();
		PassWord = UserUtil.getUser().getFdPassword();
		String fullname = UserUtil.getUser().getFdName();
		KmssMessages messages = new KmssMessages();
		int SendedNum = 0;
		int max = 0;
		SysSmsMainForm sysSmsMainForm = (SysSmsMainForm) form;
		List dataList = new ArrayList();
		// 查询短信可发布数量
		List allSmsUpperlimit = getSysSmsUpperlimitService(request).findList(
				null, null);
		Calendar rightNow = Calendar.getInstance();
		int year = rightNow.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so the + 1 is needed to match HQL month(), which counts
		// from 1.
		int month = rightNow.get(Calendar.MONTH) + 1;
		// 查询此登陆人当前月已发布数量
		List allSmsMainList = getServiceImp(request).findList(
				"sysSmsMain.fdCreator.fdId='" + curPerson
						+ "'"
						+ "and year(sysSmsMain.docCreateTime)= '" + year + "' and "
						+ "month(sysSmsMain.docCreateTime) = '" + month + "'", 
						null);
		// 把该登陆人当前月已发布的短信人数相加
		for (int i = 0; i < allSmsMainList.size(); i++) {
			// Counts recipients, not messages: two messages this month with 3 and 5 recipients
			// give SendedNum 8.
			SysSmsMain sysSmsMain = (SysSmsMain) allSmsMainList.get(i);
			List recivePeopleList = sysSmsMain.getFdRecPersons();
			SendedNum += recivePeopleList.size();
		}
		// 收集适用于当前用户的发送上限

		for (int i = 0; i < allSmsUpperlimit.size(); i++) {
			SysSmsUpperlimit sysSmsUpperlimit = (SysSmsUpperlimit) allSmsUpperlimit
					.get(i);
			List theSmsPersonsList = sysSmsUpperlimit.getTheSmsPersons();
			// Every upper-limit record whose person list holds the current user's id adds its
			// limit to dataList, so a user named in several records gets several candidate values.
			if (theSmsPersonsList.size() > 0) {
				for (int j = 0; j < theSmsPersonsList.size(); j++) {
					SysOrgElement sysOrgElement = (SysOrgElement) theSmsPersonsList
							.get(j);
					if (sysOrgElement.getFdId().equals(
							UserUtil.getUser().getFdId())) {
						dataList.add(sysSmsUpperlimit.getFdUpperlimit());
					}
				}

			}
		}
		// The largest matching limit wins: candidates 50, 200 and 100 give max 200. Because of >=,
		// a tie simply assigns the same value again.
		if (!dataList.isEmpty()) {
			// 找出集合中最大的数字,并且设置为当前允许最大的发送数字
			max = (Integer) dataList.get(0);
			for (int i = 1; i < dataList.size(); i++) {
				if ((Integer) dataList.get(i) >= max) {
					max = (Integer) dataList.get(i);
				}
			}
		} else {
			// 读配置文件发短信的最大数量
			sql_where_block = "sysAppConfig.fdKey="
					+ "'com.selnotix.kmss.sys.sms.model.SysSmsConfig' and "
					+ "sysAppConfig.fdField='fdUpperLimit'";
			// This global limit is used only when no per-person record matched. If no single row
			// is found, max stays 0, and the check below then reports the limit as reached.
			list = getSysAppConfigService().findList(sql_where_block, null);
			if (list != null && list.size() == 1) {
				max = Integer.valueOf(list.get(0).getFdValue());
			}
		}

		// 当前月已发送数达到上限则提示错误
		if (SendedNum  >= max) {
			// The error is recorded and the status set, but the add below still runs. The stored
			// error alone sends the user back to the edit page.
			messages.addError(new KmssMessage("sys-sms:error.sysSms.sendNumOver"));
			sysSmsMainForm.setDocStatus("0");
		}
		TimeCounter.logCurrentTime("Action-save", true, this.getClass());
		try {
			// Only POST requests add a record. Other methods throw UnexpectedRequestException,
			// which the catch block turns into a message, just like a failure in the service.
			if (request.getMethod().equals("POST")) {
				getServiceImp(request).add(sysSmsMainForm,
						new RequestContext(request));

			} else {
				throw new UnexpectedRequestException();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-save", false, this.getClass());
		// If any error was recorded, the return page shows button 1 and forwards to "edit".
		// Otherwise it shows button 0 and forwards to "success".
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(1).save(request);
			return getActionForward("edit", mapping, form, request, response);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		return getActionForward("success", mapping, form, request, response);
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Resets the form first. The configured default SMS text is then exposed as the request
		// attribute "content", but only when exactly one config row holds it.
		form.reset(mapping, request);
		String sql_where_block = "sysAppConfig.fdKey="
				+ "'com.selnotix.kmss.sys.sms.model.SysSmsConfig' and "
				+ "sysAppConfig.fdField='fdContent'";
		List<SysAppConfig> list = getSysAppConfigService().findList(
				sql_where_block, null);
		if (list != null && list.size() == 1) {
			request.setAttribute("content", list.get(0).getFdValue());
		}
		return form;

	}

	public ActionForward showSmsForPersonList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, this.getClass());
		KmssMessages messages = new KmssMessages();
		// Assigns the field from the bean container on every call, replacing any service set
		// earlier through the setter.
		sysSmsMainService = (ISysSmsMainService) this
				.getBean("sysSmsMainService");
		int pageno = 0;
		int rowsize = 0;
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String orderby = request.getParameter("orderby");
			// A sort property is kept only when HQLUtil.isPropertyList accepts it; otherwise no
			// ordering is requested.
			if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
				orderby = null;
			}
			String ordertype = request.getParameter("ordertype");
			String parentId = request.getParameter("parentId");
			boolean isReserve = false;
			// "down", in any letter case, asks for descending order, but " desc" is appended only
			// when a sort property survived the check above.
			if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
				isReserve = true;
			}
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = (Integer.valueOf(s_pageno)).intValue();
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = (Integer.valueOf(s_rowsize)).intValue();
			}
			if (isReserve && orderby != null) {
				orderby += " desc";
			}
			// Missing, empty or zero values fall back to 10 rows per page and page 1.
			if (rowsize == 0) {
				rowsize = 10;
			}
			if (pageno == 0) {
				pageno = 1;
			}

			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy(orderby);
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// Adds the creator, recipient or status, and date conditions read from the request.
			changeFindPageHQLInfo(request, hqlInfo);

			// The service receives the "parentId" parameter, while the recipient filter in
			// changeFindPageHQLInfo reads "userId".
			Page pagelist = sysSmsMainService.getSmsDataList(parentId, hqlInfo);
			int allsize = pagelist.getList().size();
			request.setAttribute("queryPage", pagelist);

		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, this.getClass());
		// A failed query or an unparseable number goes to the "failure" forward with button 0;
		// otherwise the "list" page shows queryPage.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			return getActionForward("list", mapping, form, request, response);
		}
	}

	/**
	 * Setter injection; when nothing calls it, the lazy getter falls back to a bean lookup.
	 */
	public void setSysSmsMainService(ISysSmsMainService sysSmsMainService) {
		this.sysSmsMainService = sysSmsMainService;
	}

	public void setSysSmsUpperlimitService(
			ISysSmsUpperlimitService sysSmsUpperlimitService) {
		this.sysSmsUpperlimitService = sysSmsUpperlimitService;
	}

	public ISysSmsMainService getSysSmsMainService() {
		return sysSmsMainService;
	}

	/**
	 * 服务对象 <br/>
	 */
	protected ISysSmsUpperlimitService getSysSmsUpperlimitService(
			HttpServletRequest request) {
		// Resolved on first use and cached in the field for later calls.
		if (sysSmsUpperlimitService == null) {
			sysSmsUpperlimitService = (ISysSmsUpperlimitService) getBean("sysSmsUpperlimitService");
		}
		return sysSmsUpperlimitService;
	}

	public void setSysAppConfigService(
			ISysAppConfigService sysAppConfigService) {
		this.sysAppConfigService = sysAppConfigService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The parent's conditions are kept, and the clauses below are appended to them.
		super.changeFindPageHQLInfo(request, hqlInfo);

		String whereBlock = hqlInfo.getWhereBlock();
		// 过滤当前人
		if (StringUtil.isNull(whereBlock)) {
			// The placeholder lets every later clause start with " and", whether or not the parent
			// set a condition.
			whereBlock = "1=1 ";
		}
		whereBlock += " and sysSmsMain.fdCreator.fdId=:fdCreatorFdId ";
		// Every list query is limited to messages created by the logged-in user, and the id is
		// bound as a named parameter.
		hqlInfo.setParameter("fdCreatorFdId", UserUtil.getUser().getFdId());

		// 按个人、状态 过滤
		String parentId = request.getParameter("userId");
		String docStatus = request.getParameter("docStatus");
		// The userId filter takes precedence. The docStatus filter is applied only when no userId
		// is given, never both together.
		if (StringUtil.isNotNull(parentId)) {
			whereBlock += " and sysSmsMain.fdRecPersons.fdId=:fdRecPersonsFdId ";
			hqlInfo.setParameter("fdRecPersonsFdId", parentId);
		} else if (StringUtil.isNotNull(docStatus)) {
			whereBlock += " and sysSmsMain.docStatus=:docStatus ";
			hqlInfo.setParameter("docStatus", docStatus);
		}

		// 按创建日期过滤
		String date = request.getParameter("time");
		if (StringUtil.isNotNull(date)) {
			// Expects at least three dash-separated numbers in year, month, day order. Fewer parts
			// or non-numeric parts throw, and showSmsForPersonList reports that as an error.
			String[] dateList = date.split("-");
			int year = Integer.valueOf(dateList[0]);
			int month = Integer.valueOf(dateList[1]);
			int day = Integer.valueOf(dateList[2]);
			// 设置一天的开始
			Calendar calendar = Calendar.getInstance();
			// The month is reduced by one for the zero-based Calendar month, and the time is set
			// to 00:00:00 of the requested day.
			calendar.set(year, month - 1, day, 0, 0, 0);
			Date dayBegin = calendar.getTime();
			calendar.add(Calendar.DATE, 1);
			// 设置一天的结束
			calendar.set(year, month - 1, day, 23, 59, 59);
			Date dayEnd = calendar.getTime();
			// 查询条件
			whereBlock += " and sysSmsMain.docCreateTime between :dayBegin and :dayEnd ";
			hqlInfo.setParameter("dayBegin", dayBegin);
			hqlInfo.setParameter("dayEnd", dayEnd);
			// Ordering is recomputed through getFindPageOrderBy only when a date filter is
			// present.
			hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
		}

		log.debug(whereBlock);
		// The finished where block replaces the one from the parent, and its named parameters are
		// already bound above.
		hqlInfo.setWhereBlock(whereBlock);
	}
}
