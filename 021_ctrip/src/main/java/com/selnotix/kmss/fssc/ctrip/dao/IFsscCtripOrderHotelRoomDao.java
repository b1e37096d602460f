package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 酒店-房间信息模块DAO接口
 */
public interface IFsscCtripOrderHotelRoomDao extends IBaseDao {

}
