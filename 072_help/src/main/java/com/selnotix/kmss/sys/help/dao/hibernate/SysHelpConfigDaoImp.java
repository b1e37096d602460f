package com.selnotix.kmss.sys.help.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.help.dao.ISysHelpConfigDao;

/**
 * 在线帮助首页配置 DAO接口实现
 */
public class SysHelpConfigDaoImp extends BaseDaoImp implements ISysHelpConfigDao{

}
