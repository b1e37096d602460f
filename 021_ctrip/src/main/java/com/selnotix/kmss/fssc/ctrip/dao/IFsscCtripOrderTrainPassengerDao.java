package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 火车-乘车人基本信息模块DAO接口
 */
public interface IFsscCtripOrderTrainPassengerDao extends IBaseDao {

}
