package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;

import java.util.List;

/**
 * 计划档案与环境实例Service
 */
public interface ILbpmSimulationPlanExampleService extends IBaseService{

    /**
     * 通过计划档案查询出对应的环境实例
     * @param plan
     * @return
     */
    public List<LbpmSimulationExample> getExampleByPlan(LbpmSimulationPlan plan);

    /**
     * 通过计划档案查询出对应的环境实例
     * @param id
     * @return
     */
    public List<LbpmSimulationExample> getExampleByPlanId(String id);

    /**
     * 删除关联关系
     * @param id    计划档案id
     * @param exampleIds    环境实例ids
     * @return
     */
    public int deleteRelation(String id, String[] exampleIds);

    /**
     * 删除计划档案id对应的所有关联关系
     * @param id
     * @return
     */
    public int deleteByPlanId(String id);
}
