/*
 * Implementation of that DAO, taking every behaviour unchanged from BaseDaoImp.
 */
package com.selnotix.kmss.sys.mobile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.mobile.dao.ISysMobileModuleCategoryConfigDao;

public class SysMobileModuleCategoryConfigDaoImp extends BaseDaoImp implements ISysMobileModuleCategoryConfigDao {

}
