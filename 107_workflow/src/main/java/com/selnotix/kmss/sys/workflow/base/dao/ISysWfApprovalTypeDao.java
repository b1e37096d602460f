package com.selnotix.kmss.sys.workflow.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;

/**
 * 审批意见类型Dao接口
 * 
 */
public interface ISysWfApprovalTypeDao extends IBaseDao {
}
