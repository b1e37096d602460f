package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 机票订单实体改签信息模块DAO接口
 */
public interface IFsscCtripOrderFlightChangeDao extends IBaseDao {

}
