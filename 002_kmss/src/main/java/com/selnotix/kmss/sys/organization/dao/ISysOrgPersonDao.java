package com.selnotix.kmss.sys.organization.dao;

/**
 * Data access of persons (sys_org_element joined with sys_org_person).
 */
public interface ISysOrgPersonDao extends ISysOrgElementDao {

}
