package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 火车-行程单图片信息模块DAO接口
 */
public interface IFsscCtripOrderTrainInvoiceImageDao extends IBaseDao {

}
