/*
 * Declares the data access contract for main-data use records, adding removal by related document
 * id.
 */
package com.selnotix.kmss.sys.xform.maindata.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 提供SysFormMainDataUse的数据访问方法
 */
public interface ISysFormMainDataUseDao extends IBaseDao {

	void deleteByDocId(String docId) throws Exception;
}
