/*
 * Empty implementation; all behavior is inherited from BaseCoreInnerDaoImp.
 */
package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.kms.common.dao.IKmsCommentMainDao;

public class KmsCommentMainDaoImp extends BaseCoreInnerDaoImp implements IKmsCommentMainDao{

}
