package com.selnotix.kmss.sys.authentication.token.server.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * Token机制-匿名访问token相关表 （sys_token_info）
 */
public interface ISysTokenInfoDao extends IBaseDao {


}
