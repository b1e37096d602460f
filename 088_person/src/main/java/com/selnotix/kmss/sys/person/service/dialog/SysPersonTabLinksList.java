/*
 * Supplies the dialog link list for tab categories. Unlike the navigation list, registered links
 * come from LinksHelp for whatever type the request names. Custom links are the fdLinks of the
 * SysPersonSysTabCategory loaded by the requested id.
 */
package com.selnotix.kmss.sys.person.service.dialog;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabCategory;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabLink;
import com.selnotix.kmss.sys.person.service.ISysPersonSysTabCategoryService;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;

import java.util.List;

public class SysPersonTabLinksList extends BaseLinkList<SysPersonSysTabLink> implements IXMLDataBean {
	
/**
 * Set through its setter; findCustomLinks loads the category with it.
 */
private ISysPersonSysTabCategoryService sysPersonSysTabCategoryService;
	
	public void setSysPersonSysTabCategoryService(ISysPersonSysTabCategoryService sysPersonSysTabCategoryService) {
		this.sysPersonSysTabCategoryService = sysPersonSysTabCategoryService;
	}

	@Override
	protected List<LinkInfo> findLinkInfos(RequestContext requestInfo) throws Exception {
		// The type request parameter is passed unchanged, as a String, to LinksHelp.findByType.
		String type = requestInfo.getParameter("type");
		return LinksHelp.findByType(type);
	}

	@Override
	protected List<SysPersonSysTabLink> findCustomLinks(String id, RequestContext requestInfo) throws Exception {
		// Loads the category by the id parameter and returns its fdLinks as is.
		SysPersonSysTabCategory category = (SysPersonSysTabCategory) sysPersonSysTabCategoryService.findByPrimaryKey(id);
		return category.getFdLinks();
	}


}
