package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 火车-行程单基本信息模块DAO接口
 */
public interface IFsscCtripOrderTrainTicketDao extends IBaseDao {

}
