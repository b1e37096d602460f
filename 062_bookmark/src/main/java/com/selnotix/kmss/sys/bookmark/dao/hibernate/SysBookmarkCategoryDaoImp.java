/*
 * Tree-aware category DAO that sets the current user as creator and the current time as creation
 * time on each new category before the base insert stores it.
 */
package com.selnotix.kmss.sys.bookmark.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.bookmark.dao.ISysBookmarkCategoryDao;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysBookmarkCategoryDaoImp extends BaseTreeDaoImp implements
        ISysBookmarkCategoryDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast fails for any model that is not a SysBookmarkCategory.
		SysBookmarkCategory main = (SysBookmarkCategory)modelObj;
		main.setDocCreator(UserUtil.getUser());
		main.setDocCreateTime(new Date());
		return super.add(modelObj);
	}

}
