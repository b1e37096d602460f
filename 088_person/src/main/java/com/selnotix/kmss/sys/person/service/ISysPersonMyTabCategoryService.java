/*
 * Declares the service for SysPersonMyTabCategory records, with the bulk status and order updates
 * of IUpdateStatusAndOrder. Its four methods each return a list of categories: tab or links, and
 * all or in effect.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.person.model.SysPersonMyTabCategory;

import java.util.List;

public interface ISysPersonMyTabCategoryService extends IBaseService,IUpdateStatusAndOrder {
	
	public List<SysPersonMyTabCategory> fetchPersonAllTabCategories() throws Exception;
	
	public List<SysPersonMyTabCategory> fetchPersonAllLinksCategories() throws Exception;
	
	public List<SysPersonMyTabCategory> findPersonInEffectTabCategories() throws Exception;
	
	public List<SysPersonMyTabCategory> findPersonInEffectLinksCategories() throws Exception;

}
