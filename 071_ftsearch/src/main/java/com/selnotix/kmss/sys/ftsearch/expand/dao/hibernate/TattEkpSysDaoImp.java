/*
 * DAO for ITattEkpSysDao; all behaviour is inherited from BaseDaoImp without changes.
 */
package com.selnotix.kmss.sys.ftsearch.expand.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.ftsearch.expand.dao.ITattEkpSysDao;

public class TattEkpSysDaoImp extends BaseDaoImp implements ITattEkpSysDao {

}
