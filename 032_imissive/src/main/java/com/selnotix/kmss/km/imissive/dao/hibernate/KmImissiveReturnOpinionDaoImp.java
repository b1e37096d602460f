/*
 * Gets all persistence for IKmImissiveReturnOpinionDao from BaseCreateInfoDaoImp, with no
 * overrides.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveReturnOpinionDao;

public class KmImissiveReturnOpinionDaoImp extends BaseCreateInfoDaoImp
        implements IKmImissiveReturnOpinionDao {

}
