/*
 * Implements ITicCoreInitDao with BaseDaoImp's inherited behaviour only; it declares no members.
 */
package com.selnotix.kmss.tic.core.init.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.tic.core.init.dao.ITicCoreInitDao;

public class TicCoreInitDaoImp extends BaseDaoImp
		implements ITicCoreInitDao {
		
}
