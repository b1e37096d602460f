/*
 * Data-access contract for circulation records, adding a count of how many times one document has
 * been circulated.
 */
package com.selnotix.kmss.sys.circulation.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;

public interface ISysCirculationMainDao extends IBaseCoreDao {

	/**
	 * 综合查询某文档被传阅次数
	 */
	public int getRecordCountByModel(ISysCirculationModel model);

}
