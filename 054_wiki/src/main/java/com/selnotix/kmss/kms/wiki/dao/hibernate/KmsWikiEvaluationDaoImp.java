package com.selnotix.kmss.kms.wiki.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.wiki.dao.IKmsWikiEvaluationDao;

/**
 * 评估/点评数据访问接口实现
 * 
 */
public class KmsWikiEvaluationDaoImp extends BaseDaoImp implements IKmsWikiEvaluationDao {


	
}
