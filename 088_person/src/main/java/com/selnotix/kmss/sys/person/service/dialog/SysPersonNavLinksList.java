/*
 * Supplies the dialog link list for navigation categories. Registered links come from LinksHelp
 * for the HOME_NAV type. Custom links are the fdLinks of the SysPersonSysNavCategory whose id was
 * requested.
 */
package com.selnotix.kmss.sys.person.service.dialog;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.interfaces.LinkType;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavCategory;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavLink;
import com.selnotix.kmss.sys.person.service.ISysPersonSysNavCategoryService;
import com.selnotix.kmss.sys.person.service.plugin.LinksHelp;

import java.util.List;

public class SysPersonNavLinksList extends BaseLinkList<SysPersonSysNavLink> implements IXMLDataBean {
	
	/**
	 * Set through its setter; findCustomLinks uses it to load the category.
	 */
	private ISysPersonSysNavCategoryService sysPersonSysNavCategoryService;
	
	public void setSysPersonSysNavCategoryService(ISysPersonSysNavCategoryService sysPersonSysNavCategoryService) {
		this.sysPersonSysNavCategoryService = sysPersonSysNavCategoryService;
	}
	
	@Override
	protected List<LinkInfo> findLinkInfos(RequestContext requestInfo) throws Exception {
		// The type is fixed here, so any type request parameter is ignored.
		return LinksHelp.findByType(LinkType.HOME_NAV);
	}

	@Override
	protected List<SysPersonSysNavLink> findCustomLinks(String id, RequestContext requestInfo) throws Exception {
		// The result of findByPrimaryKey is cast to the nav category type, and its fdLinks are
		// returned as is.
		SysPersonSysNavCategory category = (SysPersonSysNavCategory) sysPersonSysNavCategoryService
				.findByPrimaryKey(id);
		return category.getFdLinks();
	}

}
