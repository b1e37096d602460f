/*
 * Stamps audit fields on imissive templates before passing them to BaseCreateInfoDaoImp. add sets
 * the current user as creator and the current time as creation time. update sets the alteror and
 * alteration time, then calls recalculateFields, before saving. The send and sign template DAOs
 * inherit both overrides.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveTemplateDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImissiveTemplateDaoImp extends BaseCreateInfoDaoImp
		implements IKmImissiveTemplateDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveTemplate kmImissiveTemplate = (KmImissiveTemplate) modelObj;
		kmImissiveTemplate.setDocCreator(UserUtil.getUser());
		kmImissiveTemplate.setDocCreateTime(new Date());
		return super.add(kmImissiveTemplate);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmImissiveTemplate kmMissiveTemplate = (KmImissiveTemplate) modelObj;
		kmMissiveTemplate.setDocAlteror(UserUtil.getUser());
		kmMissiveTemplate.setDocAlterTime(new Date());
		kmMissiveTemplate.recalculateFields();
		super.update(kmMissiveTemplate);
	}
}
