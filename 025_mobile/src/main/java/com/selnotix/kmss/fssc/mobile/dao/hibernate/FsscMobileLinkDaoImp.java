/*
 * Stores link records through the base DAO, filling in creator and creation time on insert when
 * they are null.
 */
package com.selnotix.kmss.fssc.mobile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.mobile.dao.IFsscMobileLinkDao;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileLink;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 移动端首页图表配置 DAO实现
 * 
 * @see com.selnotix.kmss.fssc.mobile.model.FsscMobileLink
 */
public class FsscMobileLinkDaoImp extends BaseDaoImp implements IFsscMobileLinkDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscMobileLink fsscMobileLink = (FsscMobileLink) modelObj;
		// Values already set on the model are kept; only nulls get the current user or the current
		// time before the base add returns the new id.
		if (fsscMobileLink.getDocCreator() == null) {
			fsscMobileLink.setDocCreator(UserUtil.getUser());
		}
		if (fsscMobileLink.getDocCreateTime() == null) {
			fsscMobileLink.setDocCreateTime(new Date());
		}
		return super.add(fsscMobileLink);
	}
	
}
