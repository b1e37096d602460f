/*
 * Fragment-set DAO that fills in creation metadata before handing the insert to BaseDaoImp.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.fragmentSet.dao.ISysFormFragmentSetDao;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysFormFragmentSetDaoImp extends BaseDaoImp implements ISysFormFragmentSetDao {

	public String add(IBaseModel modelObj) throws Exception {
		SysFormFragmentSet model=(SysFormFragmentSet) modelObj;
		// Defaults apply only to null fields, so caller-supplied values survive; otherwise the
		// current time and the user from UserUtil are recorded.
		if (model.getFdCreateTime() == null) {
			model.setFdCreateTime(new Date());
		}
		if (model.getFdCreator() == null) {
			model.setFdCreator(UserUtil.getUser());
		}
        return super.add(modelObj);
	}
}
