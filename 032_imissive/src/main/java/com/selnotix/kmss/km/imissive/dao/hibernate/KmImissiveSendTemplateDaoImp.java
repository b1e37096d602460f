/*
 * Data access for send templates, inheriting KmImissiveTemplateDaoImp's audit stamping with no
 * changes.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.km.imissive.dao.IKmImissiveSendTemplateDao;

public class KmImissiveSendTemplateDaoImp extends KmImissiveTemplateDaoImp
		implements IKmImissiveSendTemplateDao {

}
