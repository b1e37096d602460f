/*
 * Binds BaseCoreInnerDaoImp to IKmsSmartTagDao; all data access comes from that base class.
 */
package com.selnotix.kmss.kms.common.smartlabel.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.kms.common.smartlabel.dao.IKmsSmartTagDao;

public class KmsSmartTagDaoImpl extends BaseCoreInnerDaoImp implements IKmsSmartTagDao {
}
