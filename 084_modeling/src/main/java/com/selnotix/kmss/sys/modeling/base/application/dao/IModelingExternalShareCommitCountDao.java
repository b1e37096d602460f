package com.selnotix.kmss.sys.modeling.base.application.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 外部共享提交次数DAO接口
 *
 */
public interface IModelingExternalShareCommitCountDao extends IBaseDao {
}
