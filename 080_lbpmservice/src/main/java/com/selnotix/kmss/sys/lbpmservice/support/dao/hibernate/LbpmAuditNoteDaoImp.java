/*
 * Implements ILbpmAuditNoteDao entirely through BaseDaoImp's inherited code, adding no members.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmAuditNoteDao;

public class LbpmAuditNoteDaoImp extends BaseDaoImp implements ILbpmAuditNoteDao {

}
