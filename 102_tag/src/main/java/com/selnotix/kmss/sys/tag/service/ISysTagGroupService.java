package com.selnotix.kmss.sys.tag.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * Group lookups by app module name. The same lookup comes in two shapes, a JSONArray and a list of
 * maps; the third method is the mixed-data variant of the list form.
 */
@SuppressWarnings("rawtypes")
public interface ISysTagGroupService extends IBaseService {

    /**
     * 根据appName获取组信息
     *
     * @param appName
     * @return
     * @throws Exception
     */
    public JSONArray getTagGroupJsonByModelName(String appName)
            throws Exception;

    /**
     * 根据appName获取组信息
     *
     * @param appName
     * @return
     * @throws Exception
     */
    public List<Map<String, Object>> getTagGroupByModelName(String appName)
            throws Exception;

    /**
     * 根据appName获取混合数据组信息
     *
     * @param appName
     * @return
     * @throws Exception
     */
    public List<Map<String, Object>> getMixDataTagGroupByModelName(
            String appName) throws Exception;

}
