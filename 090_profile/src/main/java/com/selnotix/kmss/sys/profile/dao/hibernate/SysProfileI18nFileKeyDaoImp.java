/*
 * Implements the I18n file key DAO purely by inheriting BaseDaoImp, with no overrides.
 */
package com.selnotix.kmss.sys.profile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.profile.dao.ISysProfileI18nFileKeyDao;

public class SysProfileI18nFileKeyDaoImp extends BaseDaoImp implements ISysProfileI18nFileKeyDao {

}
