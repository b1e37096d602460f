/*
 * Saves tag detail records, filling in the creator and create time only where the caller left them
 * null, then hands off to the base DAO.
 */
package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.tag.dao.ISysTagTagsDao;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 标签明细DAO实现类
 */
public class SysTagTagsDaoImp extends BaseDaoImp implements ISysTagTagsDao {
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysTagTags sysTagTags = (SysTagTags) modelObj;
		// Unlike the comment DAO, values the caller sets are kept, so a caller can supply its own
		// creator or create time.
		if (sysTagTags.getDocCreator() == null) {
			sysTagTags.setDocCreator(UserUtil.getUser());
		}
		if (sysTagTags.getDocCreateTime() == null) {
			sysTagTags.setDocCreateTime(new Date());
		}
		return super.add(sysTagTags);
	}
}
