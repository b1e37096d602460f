/*
 * Bookmark DAO that records the creator and creation time on insert and counts how many bookmarks
 * reference one document.
 */
package com.selnotix.kmss.sys.bookmark.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.bookmark.dao.ISysBookmarkMainDao;
import com.selnotix.kmss.sys.bookmark.interfaces.ISysBookmarkModel;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysBookmarkMainDaoImp extends BaseDaoImp implements
        ISysBookmarkMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysBookmarkMain main = (SysBookmarkMain)modelObj;
		main.setDocCreator(UserUtil.getUser());
		main.setDocCreateTime(new Date());
		return super.add(modelObj);
	}

	@Override
	public int getMarkCountByModel(ISysBookmarkModel mainModel)
			throws Exception {
		HQLInfo info = new HQLInfo();
		info.setSelectBlock("count(*)");
		info.setWhereBlock("sysBookmarkMain.fdModelId = :fdModelId and sysBookmarkMain.fdModelName = :fdModelName");
		info.setParameter("fdModelId", mainModel.getFdId());
		// A match needs both the document id and its model class name, so the same id under
		// different model types is counted separately.
		info.setParameter("fdModelName", ModelUtil.getModelClassName(mainModel));
		// count(*) yields a single row, so the first value is read and cast through Number to
		// accept whatever numeric type the query returns. Zero matches give 0.
		return ((Number) this.findValue(info).iterator().next()).intValue();
	}
}
