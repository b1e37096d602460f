/*
 * Declares the SysPersonSysNavCategory service with bulk status and order updates, plus a method
 * returning the pushed categories as a list.
 */
package com.selnotix.kmss.sys.person.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavCategory;

import java.util.List;

public interface ISysPersonSysNavCategoryService extends IBaseService ,IUpdateStatusAndOrder {

	public List<SysPersonSysNavCategory> findPersonPushedNavs() throws Exception;
	

}
