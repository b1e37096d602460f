/*
 * Saves property templates through BaseDaoImp. The creation time and creator are filled in only
 * when they are null, so preset values survive the insert. Updates are inherited unchanged.
 */
package com.selnotix.kmss.sys.property.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.property.dao.ISysPropertyTemplateDao;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysPropertyTemplateDaoImp extends BaseDaoImp
		implements ISysPropertyTemplateDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Any model that is not a SysPropertyTemplate throws a ClassCastException here.
		SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) modelObj;
		if (sysPropertyTemplate.getDocCreateTime() == null) {
			sysPropertyTemplate.setDocCreateTime(new Date());
		}
		if (sysPropertyTemplate.getDocCreator() == null) {
			sysPropertyTemplate.setDocCreator(UserUtil.getUser());
		}
		return super.add(sysPropertyTemplate);
	}
}
