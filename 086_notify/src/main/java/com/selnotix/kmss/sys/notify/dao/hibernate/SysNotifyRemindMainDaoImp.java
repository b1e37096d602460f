/*
 * Inherited inner DAO behaviour bound to the SysNotifyRemindMain model name, which is all this
 * class adds.
 */
package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyRemindMainDao;

public class SysNotifyRemindMainDaoImp extends BaseCoreInnerDaoImp
		implements ISysNotifyRemindMainDao {

	@Override
	public String getModelName() {
		return "SysNotifyRemindMain";
	}

}
