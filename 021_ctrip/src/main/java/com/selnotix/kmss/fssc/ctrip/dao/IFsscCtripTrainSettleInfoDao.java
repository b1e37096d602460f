package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 火车-结算信息模块DAO接口
 */
public interface IFsscCtripTrainSettleInfoDao extends IBaseDao {

}
