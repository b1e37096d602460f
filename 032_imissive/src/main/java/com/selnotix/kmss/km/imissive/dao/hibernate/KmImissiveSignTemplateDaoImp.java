/*
 * Data access for sign templates, inheriting KmImissiveTemplateDaoImp's audit stamping with no
 * changes.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.km.imissive.dao.IKmImissiveSignTemplateDao;

public class KmImissiveSignTemplateDaoImp extends KmImissiveTemplateDaoImp
		implements IKmImissiveSignTemplateDao {
	
}
