package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 机票结算价信息模块DAO接口
 */
public interface IFsscCtripAirSettleInfoDao extends IBaseDao {

}
