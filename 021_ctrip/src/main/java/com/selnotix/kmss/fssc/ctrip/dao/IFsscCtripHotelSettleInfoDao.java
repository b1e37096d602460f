package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 酒店-结算信息模块DAO接口
 */
public interface IFsscCtripHotelSettleInfoDao extends IBaseDao {

}
