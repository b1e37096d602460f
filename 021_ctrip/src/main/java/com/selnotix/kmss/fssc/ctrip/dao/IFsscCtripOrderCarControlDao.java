package com.selnotix.kmss.fssc.ctrip.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 租车-请款单实体模块DAO接口
 */
public interface IFsscCtripOrderCarControlDao extends IBaseDao {

}
