/*
 * Declares a DAO type that adds nothing to the IBaseDao contract.
 */
package com.selnotix.kmss.sys.task.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysTaskAnalyzeDao extends IBaseDao {
}
