package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyTodoDoneInfoDao;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodoDoneInfo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyCommonService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoDoneInfoService;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysNotifyTodoDoneInfoServiceImp extends BaseServiceImp implements
		ISysNotifyTodoDoneInfoService {

	private static final Log logger = LogFactory
			.getLog(SysNotifyTodoDoneInfoServiceImp.class);

	private ISysNotifyCommonService sysNotifyCommonService;

	public void setSysNotifyCommonService(
			ISysNotifyCommonService sysNotifyCommonService) {
		this.sysNotifyCommonService = sysNotifyCommonService;
	}

	@Override
	public Page findDistinctSubjectNotifyPage(HQLInfo hqlInfo) throws Exception {
		// Requires the injected base DAO to be an ISysNotifyTodoDoneInfoDao, otherwise this cast
		// throws ClassCastException.
		ISysNotifyTodoDoneInfoDao sysNotifyTodoDoneInfoDao = (ISysNotifyTodoDoneInfoDao) getBaseDao();
		return sysNotifyTodoDoneInfoDao.findDistinctSubjectNotifyPage(hqlInfo);
	}

	@Override
	public Page findDistinctSubjectNotify(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// 调用数据库分页查询
		Page queryPage = findDistinctSubjectNotifyPage(hqlInfo);
		List<SysNotifyTodoDoneInfo> list = queryPage.getList();
		List<SysNotifyTodo> todoList = new ArrayList<SysNotifyTodo>();
		for (SysNotifyTodoDoneInfo done : list) {
			SysNotifyTodo todo = done.getTodo();
			String fdModelName = todo.getFdModelName();
			String modelNameText = sysNotifyCommonService
					.getModelNameFromResource(fdModelName, request.getLocale());

			todo.setModelNameText(modelNameText);
			String fdExtendContent = todo.getFdExtendContent();
			List map = sysNotifyCommonService.getExtendContents(fdExtendContent,
					fdModelName, request.getLocale());
			todo.setExtendContents(map);
			todoList.add(todo);
		}
		queryPage.setList(todoList);
		return queryPage;
	}

	@Override
	public Page findDistinctSubjectNotify2(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// 调用数据库分页查询
		Page queryPage = findDistinctSubjectNotifyPage(hqlInfo);
		List<SysNotifyTodoDoneInfo> list = queryPage.getList();
		for (SysNotifyTodoDoneInfo done : list) {
			SysNotifyTodo todo = done.getTodo();
			String fdModelName = todo.getFdModelName();
			todo.setModelNameText(sysNotifyCommonService
					.getModelNameFromResource(fdModelName, request.getLocale()));
			String fdExtendContent = todo.getFdExtendContent();
			List map = sysNotifyCommonService.getExtendContents(fdExtendContent,
					fdModelName, request.getLocale());
			todo.setExtendContents(map);
		}
		return queryPage;
	}

	@Override
    public int countTodoDoneInfo(HQLInfo hqlInfo) throws Exception {
		Long count = 0l;
		try {
			// Expects the HQL to select a single count, so the first value is cast to Long. An
			// empty result, another value type or a query error is logged and yields 0, and a null
			// count also yields 0.
			List<?> countList = super.findValue(hqlInfo);
			count = (Long) countList.get(0);
		} catch (Exception e) {
			logger.error("获取已办数错误", e);
		}
		return (count == null) ? 0 : count.intValue();
	}
}
