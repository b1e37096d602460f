package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 机票-订单基本信息表
 */
public interface IFsscCtripOrderFlightInfoDao extends IBaseDao {

}
