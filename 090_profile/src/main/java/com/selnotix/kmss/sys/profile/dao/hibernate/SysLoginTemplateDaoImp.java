package com.selnotix.kmss.sys.profile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.profile.dao.ISysLoginTemplateDao;

/**
 * 登录模板数据库实现
 */
public class SysLoginTemplateDaoImp extends BaseDaoImp implements ISysLoginTemplateDao{

}
