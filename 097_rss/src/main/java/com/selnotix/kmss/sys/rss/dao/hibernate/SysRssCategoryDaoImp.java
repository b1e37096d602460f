/*
 * DAO for RSS categories that stamps audit fields before handing persistence to BaseDaoImp. Add
 * records the current user and time as creator and create time; update records them as alteror and
 * alter time.
 */
package com.selnotix.kmss.sys.rss.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.rss.dao.ISysRssCategoryDao;
import com.selnotix.kmss.sys.rss.model.SysRssCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysRssCategoryDaoImp extends BaseDaoImp implements
		ISysRssCategoryDao {
	public String add(IBaseModel modelObj) throws Exception {
		SysRssCategory category = (SysRssCategory) modelObj;
		// Fields are set before super.add, so the stored row includes them; non-category models
		// fail the cast.
		category.setDocCreator(UserUtil.getUser());
		category.setDocCreateTime(new Date());
		return super.add(modelObj);
	}

	public void update(IBaseModel modelObj) throws Exception {
		SysRssCategory category = (SysRssCategory) modelObj;
		category.setDocAlteror(UserUtil.getUser());
		category.setDocAlterTime(new Date());
		super.update(modelObj);
	}
}
