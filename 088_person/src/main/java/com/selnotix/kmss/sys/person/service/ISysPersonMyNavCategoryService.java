/*
 * Declares the service for a person's SysPersonMyNavCategory records. Through
 * IUpdateStatusAndOrder it also gains bulk status and order updates by id array. Two methods list
 * the categories and two look up a single SysPersonMyNavLink, one by id and one from a LinkInfo.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.person.interfaces.LinkInfo;
import com.selnotix.kmss.sys.person.model.SysPersonMyNavCategory;
import com.selnotix.kmss.sys.person.model.SysPersonMyNavLink;

import java.util.List;

public interface ISysPersonMyNavCategoryService extends IBaseService ,IUpdateStatusAndOrder {
	
	public List<SysPersonMyNavCategory> fetchPersonAllNav() throws Exception;
	
	public List<SysPersonMyNavCategory> findPersonAllNav() throws Exception;
	
	public SysPersonMyNavLink findPersonNavLink(String fdId) throws Exception;

	public SysPersonMyNavLink findPersonNavLinkByUrl(LinkInfo info) throws Exception;

}
