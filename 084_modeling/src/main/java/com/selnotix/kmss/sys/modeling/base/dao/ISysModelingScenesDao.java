package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 低代码场景信息   DAO接口
 */
public interface ISysModelingScenesDao extends IBaseDao {
}
