/*
 * Serves pages of done to-do notifications and a count of them. findDistinctSubjectNotifyPage
 * passes the query to the DAO. The two find methods built on it give each record's linked to-do a
 * localized module name and extend contents through the common service in the request locale. The
 * first then swaps the page's list for those to-dos, while the second keeps the done records in
 * the page and fills in their to-dos. The common service must be injected through its setter
 * before either find method runs.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notify.dao.ISysNotifySystemTodoDoneDao;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodoDone;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCommonService;
import com.selnotix.kmss.sys.notify.service.ISysNotifySystemTodoDoneService;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysNotifySystemTodoDoneServiceImp extends BaseServiceImp
		implements ISysNotifySystemTodoDoneService {

	private static final Log logger = LogFactory.getLog(SysNotifySystemTodoDoneServiceImp.class);
	private ISysNotifyCommonService sysNotifyCommonService;

	public void setSysNotifyCommonService(ISysNotifyCommonService sysNotifyCommonService) {
		this.sysNotifyCommonService = sysNotifyCommonService;
	}

	@Override
	public Page findDistinctSubjectNotifyPage(HQLInfo hqlInfo) throws Exception {
		// The base DAO must be an ISysNotifySystemTodoDoneDao, because the distinct-subject query
		// is only declared there, and any other DAO type fails on this cast.
		ISysNotifySystemTodoDoneDao sysNotifySystemTodoDoneInfoDao = (ISysNotifySystemTodoDoneDao) getBaseDao();
		return sysNotifySystemTodoDoneInfoDao.findDistinctSubjectNotifyPage(hqlInfo);
	}

	@Override
	public Page findDistinctSubjectNotify(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		Page queryPage = this.findDistinctSubjectNotifyPage(hqlInfo);
		@SuppressWarnings("unchecked")
		List<SysNotifySystemTodoDone> list = queryPage.getList();

		// A new list lets the page carry to-do objects instead of done records while keeping the
		// paging data the DAO returned.
		List<SysNotifySystemTodo> todoList = new ArrayList<SysNotifySystemTodo>();
		for (SysNotifySystemTodoDone done : list) {
			SysNotifySystemTodo todo = done.getTodo();
			String fdModelName = todo.getFdModelName();
			String modelNameText = sysNotifyCommonService.getModelNameFromResource(fdModelName, request.getLocale());
			todo.setModelNameText(modelNameText);

			String fdExtendContent = todo.getFdExtendContent();
			List map = sysNotifyCommonService.getExtendContents(fdExtendContent, fdModelName, request.getLocale());
			todo.setExtendContents(map);

			todoList.add(todo);
		}

		queryPage.setList(todoList);

		return queryPage;

	}

	@Override
	public Page findDistinctSubjectNotify2(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		Page queryPage = this.findDistinctSubjectNotifyPage(hqlInfo);
		@SuppressWarnings("unchecked")
		List<SysNotifySystemTodoDone> list = queryPage.getList();
		// The to-dos are changed in place through the done records, so the page list keeps its
		// done-record elements.
		for (SysNotifySystemTodoDone done : list) {
			SysNotifySystemTodo todo = done.getTodo();
			String fdModelName = todo.getFdModelName();
			todo.setModelNameText(sysNotifyCommonService.getModelNameFromResource(fdModelName, request.getLocale()));

			String fdExtendContent = todo.getFdExtendContent();
			List map = sysNotifyCommonService.getExtendContents(fdExtendContent,
									fdModelName, request.getLocale());
			todo.setExtendContents(map);
		}
		return queryPage;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int countTodoDoneInfo(HQLInfo hqlInfo) throws Exception {
		// 已办
		Long count = 0L;
		try {
			// The query must return the count as its first value. An empty result, a non-Long
			// value or a query error is logged and yields 0.
			List<?> countList = super.findValue(hqlInfo);
			count = (Long) countList.get(0);
		} catch (Exception e) {
			logger.error("获取已办数错误", e);
		}
		// A null count also maps to 0.
		return count == null ? 0 : count.intValue();
	}

}
