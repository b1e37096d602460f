/*
 * Marker DAO interface that declares nothing beyond the IBaseDao operations.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISynchronousStatusDao extends IBaseDao {
	
}
