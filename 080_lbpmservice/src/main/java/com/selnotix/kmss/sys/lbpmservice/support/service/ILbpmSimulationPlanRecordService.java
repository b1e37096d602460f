/*
 * Persists simulation plan run records and finds them by plan id, either as a list or as a page.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanRecord;
import com.sunbor.web.tag.Page;

import java.util.List;

/**
 * 运行记录接口
 */
public interface ILbpmSimulationPlanRecordService extends IBaseService
{
    public void save(LbpmSimulationPlanRecord planRecord) throws Exception;
    
    public void update(LbpmSimulationPlanRecord planRecord) throws Exception;
    
    public void delete(LbpmSimulationPlanRecord planRecord) throws Exception;
    
    public LbpmSimulationPlanRecord getById(String id) throws Exception;

    /**
     * The paged variant below takes the same plan id plus HQL settings.
     */
    public List<LbpmSimulationPlanRecord> findByPlanId(String id) throws Exception;
    
    public Page findByPlanId(HQLInfo hqlInfo,String id) throws Exception;

}
