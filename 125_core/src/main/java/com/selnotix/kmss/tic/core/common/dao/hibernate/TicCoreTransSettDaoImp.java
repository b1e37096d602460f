package com.selnotix.kmss.tic.core.common.dao.hibernate;

import com.selnotix.kmss.tic.core.common.dao.ITicCoreTransSettDao;

/**
 *  公用转换配置表 Dao 实现
 * 
 */
public class TicCoreTransSettDaoImp extends TicCoreFuncBaseDaoImp
		implements ITicCoreTransSettDao {

}
