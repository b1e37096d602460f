package com.selnotix.kmss.kms.common.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoDoneInfoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.Iterator;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Holds no per-request state; the only fields are the two services, so one instance can serve
 * concurrent calls as far as this code goes.
 */
public class KmsNotifyTodoService extends KmsBaseDataBeanService {
	/**
	 * 待办事宜
	 */
	private ISysNotifyTodoService sysNotifyTodoService;

	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	private ISysNotifyTodoDoneInfoService sysNotifyTodoDoneInfoService;

	public void setSysNotifyTodoDoneInfoService(
			ISysNotifyTodoDoneInfoService sysNotifyTodoDoneInfoService) {
		this.sysNotifyTodoDoneInfoService = sysNotifyTodoDoneInfoService;
	}

	@SuppressWarnings("unchecked")
	public JSON sysNotifyTodoManual(RequestContext request) throws Exception {
		String fdPersonId = UserUtil.getUser().getFdId();

		String s_pageno = request.getParameter("pageno");

		// A missing or empty pageno leaves 0 as the value handed to HQLInfo; a non-numeric value
		// makes Integer.parseInt throw NumberFormatException, which propagates out of the method.
		int pageno = 0;
		if ((s_pageno != null) && (s_pageno.length() > 0)) {
			pageno = Integer.parseInt(s_pageno);
		}

		// Five rows per page unless the request overrides it.
		int rowsize = 5;
		String s_rowsize = request.getParameter("rowsize");
		if (StringUtil.isNotNull(s_rowsize)) { // 如果有用户的自定义列表个数
			rowsize = Integer.parseInt(s_rowsize);
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(
				"sysNotifyTodo.hbmTodoTargets.fdId = :fdPersonId and sysNotifyTodo.fdType =:fdType");
		hqlInfo.setOrderBy("sysNotifyTodo.fdCreateTime DESC");
		hqlInfo.setParameter("fdPersonId", fdPersonId);
		// The fdType literal is the only difference between this query and the one in
		// sysNotifyTodoOnce.
		hqlInfo.setParameter("fdType", 1);

		Page page = sysNotifyTodoService.findPage(hqlInfo);

		page.setPagingListSize(6); // 设置页签显示页码数

		List<SysNotifyTodo> sysNotifyTodoList = page.getList();

		Iterator<SysNotifyTodo> iterator = sysNotifyTodoList.iterator();

		JSONArray itemList = new JSONArray();

		while (iterator.hasNext()) {

			SysNotifyTodo todo = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdId", todo.getFdId());
			dataObject.put("fdSubject", StringUtil.XMLEscape(todo.getFdSubject()));
			String fdUrl = request.getContextPath()
					+ "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view&fdId="
					+ todo.getFdId();
			// 判断是否是外部待办
			Boolean flag = false;
			// Comparing with equals("true") is case-sensitive, so "TRUE" keeps the internal URL
			// and flag false.
			if (StringUtil.isNotNull(todo.getFdParameter1()) && todo
					.getFdParameter1().equals("true")) {
				fdUrl = todo.getFdLink();
				fdUrl = fdUrl.replace("!{fdTodoId}", todo.getFdId());
				flag = true;
			}
			dataObject.put("flag", flag);
			dataObject.put("fdUrl", fdUrl);
			dataObject.put("fdCreateTime", DateUtil.convertDateToString(
					todo.getFdCreateTime(), "datetime", request
							.getLocale()));

			itemList.add(dataObject);
		}

		// The PageBean takes its paging data from the Page, while the item list replaces the raw
		// entity list with the JSON rows built above.
		PageBean pageBean = new PageBean(page);

		pageBean.setItemList(itemList);

		return pageBean;
	}

	@SuppressWarnings("unchecked")
	public JSON sysNotifyTodoOnce(RequestContext request) throws Exception {
		String fdPersonId = UserUtil.getUser().getFdId();

		String s_pageno = request.getParameter("pageno");

		int pageno = 0;
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}

		int rowsize = 5;
		String s_rowsize = request.getParameter("rowsize");
		if (StringUtil.isNotNull(s_rowsize)) { // 如果有用户的自定义列表个数
			rowsize = Integer.parseInt(s_rowsize);
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(
				"sysNotifyTodo.hbmTodoTargets.fdId = :fdPersonId and sysNotifyTodo.fdType =:fdType");
		hqlInfo.setOrderBy("sysNotifyTodo.fdCreateTime DESC");
		hqlInfo.setParameter("fdPersonId", fdPersonId);
		hqlInfo.setParameter("fdType", 2);

		Page page = sysNotifyTodoService.findPage(hqlInfo);

		page.setPagingListSize(6); // 设置页签显示页码数

		List<SysNotifyTodo> sysNotifyTodoList = page.getList();

		Iterator<SysNotifyTodo> iterator = sysNotifyTodoList.iterator();

		JSONArray itemList = new JSONArray();

		while (iterator.hasNext()) {

			SysNotifyTodo todo = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdId", todo.getFdId());
			dataObject.put("fdSubject", StringUtil.XMLEscape(todo.getFdSubject()));
			String fdUrl = request.getContextPath()
					+ "/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view&fdId="
					+ todo.getFdId();
			// 判断是否是外部待办
			Boolean flag = false;
			if (StringUtil.isNotNull(todo.getFdParameter1()) && todo
					.getFdParameter1().equals("true")) {
				fdUrl = todo.getFdLink();
				fdUrl = fdUrl.replace("!{fdTodoId}", todo.getFdId());
				flag = true;
			}
			dataObject.put("flag", flag);
			dataObject.put("fdUrl", fdUrl);
			dataObject.put("fdCreateTime", DateUtil.convertDateToString(
					todo.getFdCreateTime(), "datetime", request
							.getLocale()));

			itemList.add(dataObject);
		}

		PageBean pageBean = new PageBean(page);

		pageBean.setItemList(itemList);

		return pageBean;
	}

	@SuppressWarnings("unchecked")
	public JSON sysNotifyTodoDoneManual(RequestContext request)
			throws Exception {
		String fdPersonId = UserUtil.getUser().getFdId();

		String s_pageno = request.getParameter("pageno");

		int pageno = 0;
		if ((s_pageno != null) && (s_pageno.length() > 0)) {
			pageno = Integer.parseInt(s_pageno);
		}

		int rowsize = 5;
		String s_rowsize = request.getParameter("rowsize");
		if (StringUtil.isNotNull(s_rowsize)) { // 如果有用户的自定义列表个数
			rowsize = Integer.parseInt(s_rowsize);
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(
				"sysNotifyTodoDoneInfo.orgElement.fdId = :fdPersonId and sysNotifyTodoDoneInfo.todo.fdType = :fdType");
		hqlInfo.setOrderBy("sysNotifyTodoDoneInfo.fdFinishTime DESC");
		hqlInfo.setParameter("fdPersonId", fdPersonId);
		hqlInfo.setParameter("fdType", 1);

		Page page = sysNotifyTodoDoneInfoService.findPage(hqlInfo);

		page.setPagingListSize(6); // 设置页签显示页码数

		List<SysNotifyTodoDoneInfo> sysNotifyTodoDoneInfoList = page.getList();

		Iterator<SysNotifyTodoDoneInfo> iterator = sysNotifyTodoDoneInfoList
				.iterator();

		JSONArray itemList = new JSONArray();

		while (iterator.hasNext()) {

			SysNotifyTodoDoneInfo todoDone = iterator.next();
			JSONObject dataObject = new JSONObject();

			String fdUrl = todoDone.getTodo().getFdLink();
			// Only root-relative links get the context path; with context "/app" and link
			// "/km/view.do" the URL becomes "/app/km/view.do", while a link not starting with "/"
			// is kept unchanged.
			if (fdUrl.startsWith("/"))
				fdUrl = request.getContextPath()
						+ todoDone.getTodo().getFdLink();

			// 判断是否是外部待办
			Boolean flag = false;
			if (StringUtil.isNotNull(todoDone.getTodo().getFdParameter1()) && todoDone.getTodo()
					.getFdParameter1().equals("true")) {
				// This branch discards the context-path prefix from the step above and starts
				// again from the raw link.
				fdUrl = todoDone.getTodo().getFdLink();
				// The placeholder is removed rather than filled, so "/a?id=!{fdTodoId}" becomes
				// "/a?id=".
				fdUrl = fdUrl.replace("!{fdTodoId}", "");
				flag = true;
			}
			dataObject.put("flag", flag);
			dataObject.put("fdId", todoDone.getFdId());
			dataObject.put("fdSubject",
					StringUtil.XMLEscape(todoDone.getTodo().getFdSubject()));
			dataObject.put("fdUrl", fdUrl);
			// The key stays "fdCreateTime" so clients can read both lists the same way, but for
			// finished rows it holds the finish time.
			dataObject.put("fdCreateTime", DateUtil.convertDateToString(
					todoDone.getFdFinishTime(), "datetime", request
							.getLocale()));

			itemList.add(dataObject);
		}

		PageBean pageBean = new PageBean(page);

		pageBean.setItemList(itemList);

		return pageBean;
	}

	@SuppressWarnings("unchecked")
	public JSON sysNotifyTodoDoneOnce(RequestContext request) throws Exception {
		String fdPersonId = UserUtil.getUser().getFdId();

		String s_pageno = request.getParameter("pageno");

		int pageno = 0;
		if ((s_pageno != null) && (s_pageno.length() > 0)) {
			pageno = Integer.parseInt(s_pageno);
		}

		int rowsize = 5;
		String s_rowsize = request.getParameter("rowsize");
		if (StringUtil.isNotNull(s_rowsize)) { // 如果有用户的自定义列表个数
			rowsize = Integer.parseInt(s_rowsize);
		}

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(
				"sysNotifyTodoDoneInfo.orgElement.fdId = :fdPersonId and sysNotifyTodoDoneInfo.todo.fdType = :fdType");
		hqlInfo.setOrderBy("sysNotifyTodoDoneInfo.fdFinishTime DESC");
		hqlInfo.setParameter("fdPersonId", fdPersonId);
		hqlInfo.setParameter("fdType", 2);

		Page page = sysNotifyTodoDoneInfoService.findPage(hqlInfo);

		page.setPagingListSize(6); // 设置页签显示页码数

		List<SysNotifyTodoDoneInfo> sysNotifyTodoDoneInfoList = page.getList();

		Iterator<SysNotifyTodoDoneInfo> iterator = sysNotifyTodoDoneInfoList
				.iterator();

		JSONArray itemList = new JSONArray();

		while (iterator.hasNext()) {

			SysNotifyTodoDoneInfo todoDone = iterator.next();
			JSONObject dataObject = new JSONObject();

			// With no "/" prefix the link passes through as stored.
			String fdUrl = todoDone.getTodo().getFdLink();
			if (fdUrl.startsWith("/"))
				fdUrl = request.getContextPath()
						+ todoDone.getTodo().getFdLink();
			// 判断是否是外部待办
			Boolean flag = false;
			if (StringUtil.isNotNull(todoDone.getTodo().getFdParameter1()) && todoDone.getTodo()
					.getFdParameter1().equals("true")) {
				fdUrl = todoDone.getTodo().getFdLink();
				// Emptying the placeholder keeps the literal "!{fdTodoId}" out of the URL returned
				// for finished rows.
				fdUrl = fdUrl.replace("!{fdTodoId}", "");
				flag = true;
			}
			dataObject.put("flag", flag);
			dataObject.put("fdId", todoDone.getFdId());
			dataObject.put("fdSubject",
					StringUtil.XMLEscape(todoDone.getTodo().getFdSubject()));
			dataObject.put("fdUrl", fdUrl);
			// Formatting uses the request locale, so the same finish time can render differently
			// for different clients.
			dataObject.put("fdCreateTime", DateUtil.convertDateToString(
					todoDone.getFdFinishTime(), "datetime", request
							.getLocale()));

			itemList.add(dataObject);
		}

		// An empty result still yields a PageBean with an empty item list and the paging data from
		// the Page.
		PageBean pageBean = new PageBean(page);

		pageBean.setItemList(itemList);

		return pageBean;
	}
}
