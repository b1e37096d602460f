/*
 * Adds no code of its own; every operation behind IKmImissiveAuditNoteDao comes from BaseDaoImp.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveAuditNoteDao;

public class KmImissiveAuditNoteDaoImp extends BaseDaoImp implements
        IKmImissiveAuditNoteDao {

}
