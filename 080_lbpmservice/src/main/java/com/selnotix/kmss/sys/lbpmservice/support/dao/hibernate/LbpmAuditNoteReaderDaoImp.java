/*
 * Implements ILbpmAuditNoteReaderDao entirely through BaseDaoImp's inherited code, adding no
 * members of its own.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmAuditNoteReaderDao;

public class LbpmAuditNoteReaderDaoImp extends BaseDaoImp implements ILbpmAuditNoteReaderDao {

}
