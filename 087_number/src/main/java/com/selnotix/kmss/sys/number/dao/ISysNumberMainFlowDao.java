/*
 * Lookup contract for the flow records of a numbering main record: one flow by main id and an
 * optional limit value, with or without a lock, or the whole list.
 */
package com.selnotix.kmss.sys.number.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;

import java.util.List;

public interface ISysNumberMainFlowDao extends IBaseDao {
    IBaseModel getSysNumberMainFlow(String pFdModelId, String limitValue);

    List getSysNumberMainFlows(String pFdModelId);

    IBaseModel getSysNumberMainFlow(String pFdModelId, String limitValue, boolean isLock);
}
