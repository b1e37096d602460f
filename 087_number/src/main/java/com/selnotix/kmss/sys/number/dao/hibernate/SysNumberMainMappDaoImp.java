/*
 * Data access for main-to-model mappings, built entirely on BaseCoreInnerDaoImp with no queries of
 * its own.
 */
package com.selnotix.kmss.sys.number.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.number.dao.ISysNumberMainMappDao;

public class SysNumberMainMappDaoImp extends BaseCoreInnerDaoImp implements ISysNumberMainMappDao {

}
