/*
 * Saves KmImissiveRule records through BaseDaoImp, stamping the current user and time on add;
 * every other operation is inherited.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveRuleDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveRule;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImissiveRuleDaoImp extends BaseDaoImp implements
        IKmImissiveRuleDao {
    @Override
    public String add(IBaseModel modelObj) throws Exception {
		KmImissiveRule kmImissiveRule = (KmImissiveRule) modelObj;
		kmImissiveRule.setDocCreator(UserUtil.getUser());
		kmImissiveRule.setDocCreateTime(new Date());
		// Stamping precedes the insert, so caller-set creator and time never reach the stored row.
		return super.add(kmImissiveRule);
	}
   
}
