/*
 * Model-group DAO contract consisting solely of the inherited IBaseDao operations.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysFtsearchModelgroupDao extends IBaseDao {

}
