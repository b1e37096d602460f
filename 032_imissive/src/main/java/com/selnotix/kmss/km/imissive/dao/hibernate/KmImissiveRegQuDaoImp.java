/*
 * Gets all persistence for IKmImissiveRegQuDao from BaseCreateInfoDaoImp, with no overrides.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveRegQuDao;

public class KmImissiveRegQuDaoImp extends BaseCreateInfoDaoImp implements
        IKmImissiveRegQuDao {

}
