/*
 * DAO for RSS entries that stamps audit fields before handing persistence to BaseDaoImp. Add
 * records creator and create time; update records alteror and alter time.
 */
package com.selnotix.kmss.sys.rss.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.rss.dao.ISysRssMainDao;
import com.selnotix.kmss.sys.rss.model.SysRssMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysRssMainDaoImp extends BaseDaoImp implements ISysRssMainDao {
	public String add(IBaseModel modelObj) throws Exception {
		SysRssMain main = (SysRssMain) modelObj;
		// Stamping precedes super.add, so the saved entry carries these values.
		main.setDocCreator(UserUtil.getUser());
		main.setDocCreateTime(new Date());
		return super.add(modelObj);
	}

	public void update(IBaseModel modelObj) throws Exception {
		SysRssMain main = (SysRssMain) modelObj;
		main.setDocAlteror(UserUtil.getUser());
		main.setDocAlterTime(new Date());
		super.update(modelObj);
	}
}
