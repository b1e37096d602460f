package com.selnotix.kmss.sys.organization.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public interface ISysOrgElementService extends IBaseService {

	/**
	 * The available elements of orgType (a type mask) anywhere below element.
	 */
	public List findAllChildElement(SysOrgElement element, int orgType)
			throws Exception;

	/**
	 * The element as an instance of its own type (a person as SysOrgPerson ...).
	 */
	public SysOrgElement format(SysOrgElement element) throws Exception;
}
