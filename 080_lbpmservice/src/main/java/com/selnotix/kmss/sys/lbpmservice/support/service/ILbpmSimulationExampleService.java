package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 模拟环境服务类
 */
public interface ILbpmSimulationExampleService extends IBaseService {

    /**
     * 保存环境实例
     * @param request
     * @param params
     * @return
     */
    public JSONObject saveExample(HttpServletRequest request,JSONObject params);

    /**
     * 删除环境实例
     * @param request
     * @param params
     * @return
     */
    public JSONObject deleteExample(HttpServletRequest request,JSONObject params);

    /**
     * 查询环境实例
     * @param request
     * @param params
     * @return
     */
    public JSONObject queryExample(HttpServletRequest request,JSONObject params);

    /**
     * 查询环境实例列表
     * @param request
     * @param params
     * @return
     */
    public JSONObject queryExampleList(HttpServletRequest request,JSONObject params);

    /**
     * 查询环境实例列表
     * @param ids
     * @return
     */
    public List<LbpmSimulationExample> findExampleByIds(List<String> ids);

    /**
     * 通过环境实例的计划模块与表单模块（没有则为空），拼接出访问参数。
     * @param model
     * @return
     */
    public String getModelUrl(LbpmSimulationExample model);

    /**
     * String overload of findExampleByIds. It returns JSON, while the List overload returns model
     * objects; keep both in step.
     */
    public JSONArray findExampleByIds(String ids);

    /**
     * 根据计划档案id查找出对应的环境实例
     * @param id
     * @return
     */
    public JSONArray findExampleByPlanId(String id);

    /**
     * Paged list driven by hqlInfo plus extra params. Unlike most methods in the simulation log
     * services, it declares no checked exception.
     */
    public Page findList(HQLInfo hqlInfo,Map<String, Object> params);
}
