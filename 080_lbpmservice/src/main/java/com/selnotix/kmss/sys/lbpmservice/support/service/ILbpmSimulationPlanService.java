package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;
import com.sunbor.web.tag.Page;

import java.util.Map;

/**
 * 流程模拟计划档案接口
 */
public interface ILbpmSimulationPlanService extends IBaseService
{

    /**
     * Typed save, update, delete and getById for plans. savePlan below works from a form and
     * declares no checked exception.
     */
    public void save(LbpmSimulationPlan plan) throws Exception;
    
    public void update(LbpmSimulationPlan plan) throws Exception;
    
    public void delete(LbpmSimulationPlan plan) throws Exception;
    
    /**
     * Lookup by id, declared to throw Exception.
     */
    public LbpmSimulationPlan getById(String id) throws Exception;
    
    /**
     * 判断是新增还是更新并保存档案
     * @param form
     * @param requestContext
     * @return 返回档案id
     */
    public String savePlan(IExtendForm form, RequestContext requestContext);
    
    /**
     * 通过档案id查询计划档案环境实例信息
     * @param planId
     * @return
     */
    public Object findExampleByPlanId(String planId);
    
    /**
     * 删除档案
     * @param planId
     * @throws Exception
     */
    public void deletePlan(String planId) throws Exception;
    
    /**
     * 批量删除
     * @param ids
     * @throws Exception
     */
    public void deletePlan(String[] ids) throws Exception;
    
    /**
     * 模拟计划档案page
     * @param hqlInfo
     * @param params
     * @return
     */
    public Page findList(HQLInfo hqlInfo,Map<String, Object> params);


}
