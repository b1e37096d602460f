/*
 * DAO type for transfer tasks, adding nothing to the base DAO.
 */
package com.selnotix.kmss.sys.admin.transfer.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysAdminTransferTaskDao extends IBaseDao {

}
