package com.selnotix.kmss.sys.attachment.integrate.wps.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;

/**
 * WPS文件版本的套件版的token持久化Dao实现
 *
 */
public class ThirdWpsOfficeTokenDaoImp extends BaseDaoImp {

}
