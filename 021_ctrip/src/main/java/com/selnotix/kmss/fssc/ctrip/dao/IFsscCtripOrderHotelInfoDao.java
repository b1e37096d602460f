package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 酒店-订单基本信息模块DAO接口
 */
public interface IFsscCtripOrderHotelInfoDao extends IBaseDao {

}
