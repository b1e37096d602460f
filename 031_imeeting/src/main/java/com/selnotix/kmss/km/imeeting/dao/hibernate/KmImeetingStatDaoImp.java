/*
 * Stamps the creator and creation time of a stat record before the BaseDaoImp insert, filling only
 * the fields that are still null. All other operations are inherited unchanged.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingStatDao;
import com.selnotix.kmss.km.imeeting.model.KmImeetingStat;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmImeetingStatDaoImp extends BaseDaoImp implements
		IKmImeetingStatDao
{

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImeetingStat kmImeetingStat = (KmImeetingStat) modelObj;
		// A caller-supplied creator or timestamp takes precedence; the current user and time fill
		// in only the gaps.
		if (kmImeetingStat.getDocCreator() == null) {
			kmImeetingStat.setDocCreator(UserUtil.getUser());
		}
		if (kmImeetingStat.getDocCreateTime() == null) {
			kmImeetingStat.setDocCreateTime(new Date());
		}
		return super.add(modelObj);
	}
	
}
