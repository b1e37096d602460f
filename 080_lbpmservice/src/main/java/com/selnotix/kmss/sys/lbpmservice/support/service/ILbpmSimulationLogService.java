/*
 * Persists and queries simulation run logs, filtering by example id, plan record id, or both, and
 * paging by record id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationLog;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

/**
 * 环境运行记录接口
 */
public interface ILbpmSimulationLogService extends IBaseService
{

    public void save(LbpmSimulationLog simulationlog) throws Exception;

    public void update(LbpmSimulationLog simulationlog) throws Exception;

    /**
     * Both ids narrow the result; the two methods below each filter by only one of them.
     */
    public List<LbpmSimulationLog> findLogByExampleIdAndPlanRecordId(String id, String planRecordId) throws Exception;

    public List<LbpmSimulationLog> findLogByExampleId(String id) throws Exception;
    
    public List<LbpmSimulationLog> findLogByPlanRecordId(String planRecordId) throws Exception;
    
    /**
     * The overload below adds a params map of extra query options to the same lookup.
     */
    public Page findByRecordId(HQLInfo hqlInfo, String recordId);

    public Page findByRecordId(HQLInfo hqlInfo,String recordId,Map<String, Object> params);

}
