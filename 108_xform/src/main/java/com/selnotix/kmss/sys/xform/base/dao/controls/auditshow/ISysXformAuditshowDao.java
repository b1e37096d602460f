package com.selnotix.kmss.sys.xform.base.dao.controls.auditshow;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 支持快照审批流程历史意见展示所使用的业务实例
 */
public interface ISysXformAuditshowDao extends IBaseDao {

}
