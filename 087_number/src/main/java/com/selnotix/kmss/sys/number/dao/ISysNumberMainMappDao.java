/*
 * Data access for main-to-model mappings, offering only the IBaseCoreDao operations.
 */
package com.selnotix.kmss.sys.number.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;

public interface ISysNumberMainMappDao extends IBaseCoreDao {

}
