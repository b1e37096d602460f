package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 酒店-住客信息模块DAO接口
 */
public interface IFsscCtripOrderHotelClientDao extends IBaseDao {

}
