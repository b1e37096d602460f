package com.selnotix.kmss.sys.config.dao;

import com.selnotix.kmss.common.dao.BaseDaoImp;

/**
 * 没有任何操作和方法的DAO
 */
public class SysEmptyDaoImp extends BaseDaoImp {

    // 不需要定义任何内容
}
