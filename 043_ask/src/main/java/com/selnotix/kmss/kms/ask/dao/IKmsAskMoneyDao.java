package com.selnotix.kmss.kms.ask.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 求助积分的数据库访问接口
 */
public interface IKmsAskMoneyDao extends IBaseDao {

}
