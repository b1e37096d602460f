/*
 * A DAO that adds nothing and relies only on BaseDaoImp's inherited behaviour.
 */
package com.selnotix.kmss.sys.config.dao;

import com.selnotix.kmss.common.dao.BaseDaoImp;

public class SysDaemonDaoImp extends BaseDaoImp {

    // 不需要定义任何内容
}
