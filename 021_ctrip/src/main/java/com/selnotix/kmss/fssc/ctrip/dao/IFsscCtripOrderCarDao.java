package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 用车-基本信息模块DAO接口
 */
public interface IFsscCtripOrderCarDao extends IBaseDao {

}
