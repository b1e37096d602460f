package com.selnotix.kmss.sys.profile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.sys.profile.dao.ISysListShowDao;

/**
 * 列表显示自定义设置数据访问接口实现
 */
public class SysListShowDaoImp extends BaseCoreInnerDaoImp implements
		ISysListShowDao {

}
