/*
 * Binds the base data-access implementation to its matching interface and adds no behaviour.
 */
package com.selnotix.kmss.kms.ask.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.ask.dao.IKmsAskPostDao;

public class KmsAskPostDaoImp extends BaseDaoImp implements IKmsAskPostDao {

}
