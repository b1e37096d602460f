/*
 * Service of depts; it adds nothing to the element service.
 */
package com.selnotix.kmss.sys.organization.service;

public interface ISysOrgDeptService extends ISysOrgElementService {

}
