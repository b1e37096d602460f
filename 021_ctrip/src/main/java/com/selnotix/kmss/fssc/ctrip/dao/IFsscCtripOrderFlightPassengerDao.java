package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 机票订单实体乘机人模块DAO接口
 */
public interface IFsscCtripOrderFlightPassengerDao extends IBaseDao {

}
