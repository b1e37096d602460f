/*
 * DAO for Mlink records, with all persistence behaviour inherited from ExtendDataDaoImp.
 */
package com.selnotix.kmss.sys.person.dao.hibernate;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.sys.person.dao.ISysPersonMlinkDao;

public class SysPersonMlinkDaoImp extends ExtendDataDaoImp implements ISysPersonMlinkDao {

}
