/*
 * Joins BaseDaoImp to IFsscFeeMappDao with no overrides; all behaviour is inherited.
 */
package com.selnotix.kmss.fssc.fee.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.fee.dao.IFsscFeeMappDao;

public class FsscFeeMappDaoImp extends BaseDaoImp implements IFsscFeeMappDao {

}
