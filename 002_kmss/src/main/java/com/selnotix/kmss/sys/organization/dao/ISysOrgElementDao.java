package com.selnotix.kmss.sys.organization.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Data access of all org elements (table sys_org_element).
 */
public interface ISysOrgElementDao extends IBaseDao {

}
