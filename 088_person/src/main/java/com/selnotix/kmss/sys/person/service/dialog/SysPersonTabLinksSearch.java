/*
 * Fills the dialog data bean role for tab link search; getDataList returns null for every request,
 * whatever it carries.
 */
package com.selnotix.kmss.sys.person.service.dialog;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;

import java.util.List;

/**
 * 系统默认tab页签的搜索实现类。
 */
public class SysPersonTabLinksSearch implements IXMLDataBean {

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		return null;
	}

}
