/*
 * Saves persons with the element DAO's own save steps unchanged: timestamps and moved subtrees.
 */
package com.selnotix.kmss.sys.organization.dao.hibernate;

import com.selnotix.kmss.sys.organization.dao.ISysOrgPersonDao;

public class SysOrgPersonDaoImp extends SysOrgElementDaoImp implements ISysOrgPersonDao {

}
