package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.model.YworkAppModel;

import net.sf.json.JSONObject;

/**
 * saveOrUpdate reads its input from the RequestContext and returns the outcome as a JSONObject,
 * while findAppModel looks up a record by app code.
 */
public interface IYworkAppService extends IBaseService{

    /**
     * 保存或更新
     * @param requestContext
     * @return
     * @throws Exception
     */
    JSONObject saveOrUpdate(RequestContext requestContext) throws Exception;
    /**
     * 依据应用状态判断是否需要处理
     * @param modelName
     * @return
     * @throws Exception
     */
    boolean getStateByAppCode(String modelName) throws Exception;

    /**
     * 依据应用代码得到对象
     * @param fdAppCode
     * @return
     * @throws Exception
     */
    YworkAppModel findAppModel(String fdAppCode) throws Exception;
}
