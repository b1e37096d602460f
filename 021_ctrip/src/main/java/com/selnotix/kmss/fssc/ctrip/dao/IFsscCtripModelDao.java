package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 添加客户类型模块DAO接口
 */
public interface IFsscCtripModelDao extends IBaseDao {

}
