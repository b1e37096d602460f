/*
 * Declares the SysNavCategory DAO type, adding nothing beyond IBaseDao's contract.
 */
package com.selnotix.kmss.sys.person.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

public interface ISysPersonSysNavCategoryDao extends IBaseDao{

}
