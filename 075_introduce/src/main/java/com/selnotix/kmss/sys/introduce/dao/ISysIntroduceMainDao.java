/*
 * DAO contract for introduce records, extended with a count of the active introductions of one
 * model object.
 */
package com.selnotix.kmss.sys.introduce.dao;

import com.selnotix.kmss.common.dao.IBaseCoreDao;
import com.selnotix.kmss.sys.introduce.interfaces.ISysIntroduceModel;

public interface ISysIntroduceMainDao extends IBaseCoreDao {
	/**
	 * 获取推荐记录数
	 * 
	 * @param sysIntroduceModel
	 * @return
	 */
	public abstract int getRecordCountByModel(
			ISysIntroduceModel sysIntroduceModel);
}
