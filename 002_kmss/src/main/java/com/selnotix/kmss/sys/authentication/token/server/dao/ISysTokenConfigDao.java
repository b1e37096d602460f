package com.selnotix.kmss.sys.authentication.token.server.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Token机制配置表 （sys_token_config）
 */
public interface ISysTokenConfigDao extends IBaseDao {

}
