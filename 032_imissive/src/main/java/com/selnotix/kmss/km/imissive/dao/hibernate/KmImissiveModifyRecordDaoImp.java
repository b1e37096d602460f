/*
 * Gets all persistence for IKmImissiveModifyRecordDao from BaseCreateInfoDaoImp, adding no code of
 * its own.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveModifyRecordDao;

public class KmImissiveModifyRecordDaoImp extends BaseCreateInfoDaoImp implements
        IKmImissiveModifyRecordDao {

}
