/*
 * DAO for Mlink categories, taking all behaviour from ExtendDataDaoImp and adding no members.
 */
package com.selnotix.kmss.sys.person.dao.hibernate;

import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.sys.person.dao.ISysPersonMlinkCategoryDao;

public class SysPersonMlinkCategoryDaoImp extends ExtendDataDaoImp
        implements ISysPersonMlinkCategoryDao {

}
