/*
 * Gets all persistence for IKmImissiveRegDetailOpinionDao from BaseCreateInfoDaoImp and adds no
 * code.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveRegDetailOpinionDao;

public class KmImissiveRegDetailOpinionDaoImp extends BaseCreateInfoDaoImp
        implements IKmImissiveRegDetailOpinionDao {

}
