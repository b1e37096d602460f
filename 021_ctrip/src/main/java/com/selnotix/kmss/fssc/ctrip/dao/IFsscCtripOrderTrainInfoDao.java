package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 起订基本信息模块DAO接口
 */
public interface IFsscCtripOrderTrainInfoDao extends IBaseDao {

}
