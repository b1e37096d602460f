/*
 * Data access for KmImissiveTemplateCfg records, using only operations inherited from
 * BaseCreateInfoDaoImp unchanged.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveTemplateCfgDao;

public class KmImissiveTemplateCfgDaoImp extends BaseCreateInfoDaoImp
		implements IKmImissiveTemplateCfgDao {

}
