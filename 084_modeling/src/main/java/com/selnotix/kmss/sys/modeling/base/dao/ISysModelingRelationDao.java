package com.selnotix.kmss.sys.modeling.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 低代码main和关联main   DAO接口
 *
 */
public interface ISysModelingRelationDao extends IBaseDao {
}
