/*
 * Builds a per-request cache of process records for the current list page. It reads the Page
 * stored under request attribute "queryPage", loads every LbpmProcess whose fdId matches a row on
 * that page in a single HQL query, and stores them in a map keyed by fdId under "_wfCache". Any
 * exception is printed and swallowed, so the caller then gets no cache attribute and no error.
 */
package com.selnotix.kmss.sys.workflow.engine.spi.actions;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 工作流分页缓存类
 *
 */
public class SysWfPageCache {

	public void setWfPageCache(HttpServletRequest request) throws Exception {
		try {
			Page page = (Page) request.getAttribute("queryPage");
			// A missing or empty page returns before any query is run, so the in-list is never
			// empty.
			if (page == null || page.getList().isEmpty()) {
				return;
			}
			IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			List<IBaseModel> list = dao.getHibernateSession().createQuery(
					"select p from LbpmProcess p where p.fdId in(:ids)").setParameterList("ids", getIdList(page.getList())).list();
			Map map = new HashMap();
			for (IBaseModel model : list) {
				map.put(model.getFdId(), model);
			}
			request.setAttribute("_wfCache", map);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private List<String> getIdList(List<?> list) {
		List<String> ids = new ArrayList<String>();
		Iterator<?> iter = list.iterator();
		while (iter.hasNext()) {
			// Every row on the page must be an IBaseModel; any other row throws
			// ClassCastException, which the caller's catch swallows.
			IBaseModel model = (IBaseModel) iter.next();
			ids.add(model.getFdId());
		}
		return ids;
	}

}
