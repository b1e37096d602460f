package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 火车-保险信息模块DAO接口
 */
public interface IFsscCtripOrderTrainInsuranceDao extends IBaseDao {

}
