package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;

/**
 * 标签云精选DAO实现类
 */
public class SysTagCloudSelectedDaoImp extends BaseDaoImp implements
		com.selnotix.kmss.sys.tag.dao.ISysTagCloudSelectedDao {
}
