package com.selnotix.kmss.sys.modeling.common.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 自建云应用 id转序列号
 *
 */
public interface IModelingCdKeyMappingDao extends IBaseDao {

}
