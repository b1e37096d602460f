/*
 * Adds a count query to BaseDaoImp and brackets it with TimeCounter start and end marks under one
 * label.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmProcessDao;

public class LbpmProcessDaoImp extends BaseDaoImp implements ILbpmProcessDao {
	
	/**
	 * 以计数查询方式执行 hqlInfo，未要求计数时返回 0
	 * 
	 * @param hqlInfo
	 * @return Integer
	 * @exception Exception
	 */
	@Override
	public Integer getCount(HQLInfo hqlInfo) throws Exception {
		Integer count = 0;
		if (hqlInfo.isGetCount()) {
			TimeCounter.logCurrentTime("Dao-findPage-count", true, getClass());
			// The flag must be set before createHbmQuery builds the query from hqlInfo.
			hqlInfo.setGettingCount(true);
			// The single Long result is narrowed with intValue, so a count of 5 stays 5 but values
			// above Integer.MAX_VALUE wrap.
			count =  ((Long) createHbmQuery(hqlInfo).iterate().next()).intValue();
			TimeCounter.logCurrentTime("Dao-findPage-count", false, getClass());
		}
		return count;
	}
}
