/*
 * Implements ICompBklinkDao by inheriting all behaviour from BaseDaoImp and declares nothing of
 * its own.
 */
package com.selnotix.kmss.component.bklink.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.component.bklink.dao.ICompBklinkDao;

public class CompBklinkDaoImp extends BaseDaoImp implements ICompBklinkDao {

}
