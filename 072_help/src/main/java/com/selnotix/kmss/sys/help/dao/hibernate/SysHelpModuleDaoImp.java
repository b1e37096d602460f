package com.selnotix.kmss.sys.help.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.help.dao.ISysHelpModuleDao;

/**
 * 在线帮助模块定义 DAO接口实现
 */
public class SysHelpModuleDaoImp extends BaseDaoImp implements ISysHelpModuleDao{

}
