package com.selnotix.kmss.fssc.mobile.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 移动端首页图表配置 DAO接口
 * @see com.selnotix.kmss.fssc.mobile.model.FsscMobileLink
 */
public interface IFsscMobileLinkDao extends IBaseDao {
	
}
