/*
 * Supplier account data access, relying entirely on the inherited base DAO behaviour.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseSupplierAccountDao;

public class FsscBaseSupplierAccountDaoImp extends BaseDaoImp implements IFsscBaseSupplierAccountDao {

}
