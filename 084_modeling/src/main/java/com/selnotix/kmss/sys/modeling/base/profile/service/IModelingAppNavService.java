/*
 * Service for an application's navigation record: it finds the record by application id, deletes
 * the navigation tied to an application, builds simplified index navigation JSON and copies
 * navigation for the given application ids.
 */
package com.selnotix.kmss.sys.modeling.base.profile.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.profile.model.ModelingAppNav;

import java.util.List;

import net.sf.json.JSONArray;

public interface IModelingAppNavService extends IBaseService {
    /**
     * 获取应用自由导航
     * @param fdAppId
     */
    ModelingAppNav findNavByAppId(String fdAppId) throws Exception;
    /**
     * 删除应用模块自由导航
     */
    void deleteCoreModels(ModelingApplication modelingApplication) throws Exception;

    /**
     * Overload for navigation records that are already loaded; the other overload starts from an
     * id.
     */
    JSONArray getIndexNavs(List<ModelingAppNav> navs) throws Exception;
    /**
     * 获取精简后的导航数据
     * @param fdId
     * @return
     * @throws Exception
     */
    JSONArray getIndexNavs(String fdId) throws Exception;
    /**
     * 拷贝导航
     * @param appId
     * @throws Exception
     */
    void copyNav(String[] appId) throws Exception;

}
