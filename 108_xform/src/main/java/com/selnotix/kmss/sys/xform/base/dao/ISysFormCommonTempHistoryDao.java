/*
 * DAO for common template history records, with lookup by file name.
 */
package com.selnotix.kmss.sys.xform.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory;

public interface ISysFormCommonTempHistoryDao extends IBaseDao {
	public SysFormCommonTempHistory findByFileName(String fileName) throws Exception;
}
