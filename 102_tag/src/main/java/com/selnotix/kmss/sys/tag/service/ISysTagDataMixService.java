package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.actions.RequestContext;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 按新的数据对象混编标签数据
 *
 */
public interface ISysTagDataMixService {

    /**
     * 获取常用标签
     *
     * @param requestContext
     * @return
     */
    public List<Map<String, Object>> getTags(RequestContext requestContext)
            throws Exception;

    /**
     * 获取类别信息
     *
     * @param requestContext
     * @return
     * @throws Exception
     */
    public List<Map<String, Object>> getCategories(
            RequestContext requestContext) throws Exception;

    /**
     * 定义服务顺序
     *
     * @return
     */
    public int getOrder();

    /**
     * 是否启用当前服务
     *
     * @return
     */
    public Boolean enable() throws Exception;

    /**
     * 获取分组信息
     *
     * @param modelName
     * @return
     */
    List<Map<String, Object>> getGroups(String modelName) throws Exception;

    /**
     * 判断标签名是否为专属标签
     *
     * @param names
     * @return
     * @throws Exception
     */
    public JSONArray getIsSpecialByTags(List<String> names) throws Exception;

    /**
     * 根据开始时间获取标签信息
     *
     * @param parms
     * @return
     * @throws Exception
     */
    public List<Map<String, Object>> getTagListbyBeginTime(
            Map<String, Object> parms) throws Exception;

}
