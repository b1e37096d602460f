/*
 * Declares the SysPersonSysTabCategory service with bulk status and order updates. Tab and links
 * categories each get three finders: a full list, a Page shaped by a caller-built HQLInfo, and a
 * list of pushed ones.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabCategory;
import com.sunbor.web.tag.Page;

import java.util.List;

public interface ISysPersonSysTabCategoryService extends IBaseService ,IUpdateStatusAndOrder{
	
	public List<SysPersonSysTabCategory> findAllTabCategories() throws Exception;
	
	public List<SysPersonSysTabCategory> findAllLinksCategories() throws Exception;
	
	/**
	 * This overload takes an HQLInfo and returns a Page rather than a List, so paging and
	 * filtering come from the caller.
	 */
	public Page findAllTabCategories(HQLInfo hqlInfo) throws Exception;
	
	public Page findAllLinksCategories(HQLInfo hqlInfo) throws Exception;
	
	public List<SysPersonSysTabCategory> findAllPushedTabCategories() throws Exception;
	
	public List<SysPersonSysTabCategory> findAllPushedLinksCategories() throws Exception;

}
