/*
 * Persists node test logs of a simulation run: single-record save, update, delete and remove, bulk
 * deletion or removal by run log id, lookup by id, and list or paged queries by run log id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationNodeTestLog;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

/**
 * 单条运行记录状态与节点测试记录接口
 */
public interface ILbpmSimulationNodeTestLogService extends IBaseService
{
    public void save(LbpmSimulationNodeTestLog nodeTestLog) throws Exception;

    public void update(LbpmSimulationNodeTestLog nodeTestLog) throws Exception;

    /**
     * delete and remove are separate entry points with the same parameter; the contract does not
     * say how they differ, so check the implementation before choosing one.
     */
    public void delete(LbpmSimulationNodeTestLog nodeTestLog) throws Exception;
    
    public void remove(LbpmSimulationNodeTestLog nodeTestLog) throws Exception;

    /**
     * Same split as delete and remove above, applied to every record under one run log id.
     */
    public void deleteByLogId(String logId) throws Exception;
    
    public void removeByLogId(String logId) throws Exception;

    public LbpmSimulationNodeTestLog getById(String id) throws Exception;

    /**
     * 根据运行记录查明细
     * @param id
     * @return
     * @throws Exception
     */
    public List<LbpmSimulationNodeTestLog> findSimulationLogByLogId(String id) throws Exception;

    /**
     * Unlike save, declares no checked exception.
     */
    public void saveLogList(List<LbpmSimulationNodeTestLog> list);

    /**
     * Same name as the list lookup above but paged, with extra options in the map.
     */
    public Page findSimulationLogByLogId(HQLInfo hqlInfo, String id, Map<String, Object> map) throws Exception;
}
