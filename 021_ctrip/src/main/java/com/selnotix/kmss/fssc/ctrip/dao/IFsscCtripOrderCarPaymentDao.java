package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 用车-结算-支付信息模块DAO接口
 */
public interface IFsscCtripOrderCarPaymentDao extends IBaseDao {

}
