/*
 * Module DAO contract; adds nothing beyond the inherited IBaseDao operations.
 */
package com.selnotix.kmss.sys.help.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysHelpModuleDao extends IBaseDao{

}
