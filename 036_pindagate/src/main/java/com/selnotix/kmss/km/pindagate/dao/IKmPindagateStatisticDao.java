/*
 * DAO for aggregate survey statistics, read by id with an optional row lock.
 */
package com.selnotix.kmss.km.pindagate.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 大数据量时，数据汇总计算
 *
 */
public interface IKmPindagateStatisticDao extends IBaseDao{

    IBaseModel getKmPindagateStatistic(String fdId, boolean isLock);
}
