package com.selnotix.kmss.kms.ask.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.ask.dao.IKmsAskMoneyDao;

/**
 * 求助积分的数据库操作
 */
public class KmsAskMoneyDaoImp extends BaseDaoImp implements IKmsAskMoneyDao {

}
