/*
 * Switch data access with no overrides; all behaviour comes from the inherited base DAO.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseSwitchDao;

public class FsscBaseSwitchDaoImp extends BaseDaoImp implements IFsscBaseSwitchDao {

}
