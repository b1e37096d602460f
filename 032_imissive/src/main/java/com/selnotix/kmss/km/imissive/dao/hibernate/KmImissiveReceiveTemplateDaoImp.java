/*
 * Reuses KmImissiveTemplateDaoImp unchanged to serve IKmImissiveReceiveTemplateDao.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.km.imissive.dao.IKmImissiveReceiveTemplateDao;

public class KmImissiveReceiveTemplateDaoImp extends KmImissiveTemplateDaoImp
        implements IKmImissiveReceiveTemplateDao {
	
}
