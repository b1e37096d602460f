/*
 * Implements IKmsMultidocSnDao wholly through inherited BaseDaoImp behaviour, adding no code.
 */
package com.selnotix.kmss.kms.multidoc.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.kms.multidoc.dao.IKmsMultidocSnDao;

public class KmsMultidocSnDaoImp extends BaseDaoImp implements IKmsMultidocSnDao {


}
