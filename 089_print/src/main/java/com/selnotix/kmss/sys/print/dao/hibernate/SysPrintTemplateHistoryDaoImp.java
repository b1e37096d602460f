/*
 * Gives template history records the base DAO behaviour with no overrides.
 */
package com.selnotix.kmss.sys.print.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.print.dao.ISysPrintTemplateHistoryDao;

public class SysPrintTemplateHistoryDaoImp extends BaseDaoImp implements ISysPrintTemplateHistoryDao {

}
