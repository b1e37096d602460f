package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 机票订单实体模块DAO接口
 */
public interface IFsscCtripOrderFlightEndtityDao extends IBaseDao {

}
