package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 租车-快捷支付配置信息模块DAO接口
 */
public interface IFsscCtripCarQuickMappingDao extends IBaseDao {

}
