/*
 * Gets all persistence for IKmImissiveRegQuLogDetailDao from BaseCreateInfoDaoImp and adds no
 * code.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveRegQuLogDetailDao;

public class KmImissiveRegQuLogDetailDaoImp extends BaseCreateInfoDaoImp implements
        IKmImissiveRegQuLogDetailDao {

}
