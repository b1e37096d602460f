package com.selnotix.kmss.kms.kmtopic.dao.hibernate;

import com.selnotix.kmss.kms.kmtopic.dao.IKmsKmtopicMainDao;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;

/**
 * 知识专题 DAO: the topics with their extension fields.
 */
public class KmsKmtopicMainDaoImp extends ExtendDataDaoImp implements IKmsKmtopicMainDao {
}
