/*
 * Queries and deletes stored remind-category rows for the core service. Rows can be found by key
 * or by main document id, and all rows for a document id can be removed in one bulk delete.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindCategory;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindCategoryService;

import java.util.List;

public class SysNotifyRemindCategoryServiceImp extends BaseCoreInnerServiceImp implements ISysNotifyRemindCategoryService {
	
	@Override
	public SysNotifyRemindCategory findSysNotifyRemindCategory(String fdKey) throws Exception {
		List infoList = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysNotifyRemindCategory.fdKey=:fdKey");
		hqlInfo.setParameter("fdKey", fdKey);
		infoList = this.findValue(hqlInfo);
		// The query has no ordering, so when several rows share a key, the one returned depends on
		// the store. Returns null when no row matches.
		return infoList != null && infoList.size() > 0 ? (SysNotifyRemindCategory) infoList.get(0) : null;
	}

	@Override
	public void deleteSysNotifyRemindCategory(String fdModelId) throws Exception {
		// A bulk HQL delete run directly on the Hibernate session. It matches fdModelId only,
		// whatever the model name, and returns no count.
		getBaseDao().getHibernateSession().createQuery("delete from SysNotifyRemindCategory sysNotifyRemindCategory where sysNotifyRemindCategory.fdModelId=:fdModelId")
			.setString("fdModelId", fdModelId)
			.executeUpdate();
	}

	@Override
	public List getSysNotifyRemindCategoryList(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("sysNotifyRemindCategory.fdModelId=:fdModelId");
		hqlInfo.setParameter("fdModelId", fdModelId);
		return this.findValue(hqlInfo);
	}
}
