package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.List;

public class SysNotifyTodoPortlet implements IXMLDataBean {

	private ISysNotifyTodoService todoService;

	public List getDataList(RequestContext requestInfo) throws Exception {
		// 获取行数
		String para = requestInfo.getParameter("rowsize");
		int rowsize = 10;
		if (!StringUtil.isNull(para)) {
			// A value that is not an integer makes parseInt throw NumberFormatException; a missing
			// or empty value keeps the default of 10.
			rowsize = Integer.parseInt(para);
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysNotifyTodo.hbmTodoTargets.fdId=:hbmTodoTargetsFdId");
		hqlInfo.setParameter("hbmTodoTargetsFdId", UserUtil.getUser().getFdId());
		hqlInfo.setOrderBy("sysNotifyTodo.fdCreateTime desc");
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		// 得到查询结果
		Page page = todoService.findPage(hqlInfo);
		List rtnList = page.getList();
		for (int i = 0; i < rtnList.size(); i++) {
			SysNotifyTodo todo = (SysNotifyTodo) rtnList.get(i);
			Object[] objArr = new Object[] { todo.getFdId(), todo.getFdSubject(), DateUtil.convertDateToString(todo.getFdCreateTime(), "date", requestInfo.getLocale()) };
			// The page's own list is overwritten in place, so the caller gets Object arrays rather
			// than SysNotifyTodo entities.
			rtnList.set(i, objArr);
		}
		return rtnList;
	}

	public void setTodoService(ISysNotifyTodoService todoService) {
		this.todoService = todoService;
	}

}
