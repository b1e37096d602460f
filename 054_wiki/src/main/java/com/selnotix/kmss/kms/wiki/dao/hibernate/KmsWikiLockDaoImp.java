package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.wiki.dao.IKmsWikiLockDao;

/**
 * 锁定 数据访问接口实现
 * 
 */
public class KmsWikiLockDaoImp extends BaseDaoImp implements IKmsWikiLockDao {


	
}
