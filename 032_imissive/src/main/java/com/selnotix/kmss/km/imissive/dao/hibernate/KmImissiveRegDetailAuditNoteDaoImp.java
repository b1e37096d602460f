package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveAuditNoteDao;

/**
 * 登记明细内部流转传阅意见
 * 
 */
public class KmImissiveRegDetailAuditNoteDaoImp extends BaseDaoImp implements
        IKmImissiveAuditNoteDao {

}
