package com.selnotix.kmss.km.imissive.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 收发文登记批阅操作Dao接口
 */
public interface IKmImissiveRegDetailAuditNoteDao extends IBaseDao {

}
