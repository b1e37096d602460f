/*
 * DAO contract for invoice-title records, inheriting all base operations.
 */
package com.selnotix.kmss.fssc.mobile.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscMobileInvoiceTitleDao extends IBaseDao {
	
}
