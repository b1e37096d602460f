/*
 * Data access for notify records, adding no operations beyond the base DAO.
 */
package com.selnotix.kmss.third.ekp.java.notify.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IThirdEkpJavaNotifyRecordDao extends IBaseDao {
}
