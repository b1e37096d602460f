package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 用车-乘车人模块DAO接口
 */
public interface IFsscCtripOrderCarPassengerDao extends IBaseDao {

}
