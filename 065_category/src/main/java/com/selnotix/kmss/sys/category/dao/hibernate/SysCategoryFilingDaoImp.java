/*
 * Binds ISysCategoryFilingDao to BaseTreeDaoImp without adding behaviour.
 */
package com.selnotix.kmss.sys.category.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.sys.category.dao.ISysCategoryFilingDao;

public class SysCategoryFilingDaoImp extends BaseTreeDaoImp implements ISysCategoryFilingDao {


}
