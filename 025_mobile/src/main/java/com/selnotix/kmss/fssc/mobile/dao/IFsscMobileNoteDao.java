/*
 * DAO contract for memo records, adding nothing to base operations.
 */
package com.selnotix.kmss.fssc.mobile.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface IFsscMobileNoteDao extends IBaseDao {
	
}
