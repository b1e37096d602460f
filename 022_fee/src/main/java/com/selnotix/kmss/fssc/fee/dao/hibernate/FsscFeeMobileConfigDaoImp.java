/*
 * Joins BaseDaoImp to IFsscFeeMobileConfigDao without overriding anything, so all behaviour is
 * inherited.
 */
package com.selnotix.kmss.fssc.fee.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.fee.dao.IFsscFeeMobileConfigDao;

public class FsscFeeMobileConfigDaoImp extends BaseDaoImp implements IFsscFeeMobileConfigDao {

}
