/*
 * Contract for a business authorization record: gives the list of editors and the creating person,
 * and LbpmExtBusinessAuthInfo implements it.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.model;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.List;

/**
 * 业务授权（父）
 *
 */
public interface ILbpmExtBusinessAuth {

	public List<SysOrgElement> getAuthEditors();

	public SysOrgPerson getFdCreator();
}
