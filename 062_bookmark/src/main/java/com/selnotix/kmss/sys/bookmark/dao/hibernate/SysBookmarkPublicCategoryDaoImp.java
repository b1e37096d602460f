/*
 * Public category DAO that also sets the current user and time as last alteror on every update, in
 * addition to the creator stamping done on insert.
 */
package com.selnotix.kmss.sys.bookmark.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.bookmark.dao.ISysBookmarkPublicCategoryDao;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkPublicCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysBookmarkPublicCategoryDaoImp
		extends SysBookmarkCategoryDaoImp implements
		ISysBookmarkPublicCategoryDao {

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysBookmarkPublicCategory cate = (SysBookmarkPublicCategory)modelObj;
		cate.setDocAlteror(UserUtil.getUser());
		cate.setDocAlterTime(new Date());
		// The stamps are set before the base update so that they are stored with it.
		super.update(modelObj);
	}

}
