package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 火车-发票基本信息模块DAO接口
 */
public interface IFsscCtripOrderTrainTinvoiceDao extends IBaseDao {

}
