/*
 * Declares the service for mobile list views: lookups by application or model, deletion by
 * application, and deletion of data handed to core. It also builds navigation info as JSON, checks
 * authorization, validates tab relations, builds the default mobile menu, and offers helpers that
 * work with dictionary models and property arrays. Callers pass application, model and view ids as
 * strings and receive entities, lists of string maps or JSON objects.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IModelingAppMobileListViewService extends IBaseService {
	/**
	 * 根据模块获取所有的视图
	 * 
	 * @param appId
	 * @return
	 */
	public List<ModelingAppMobileListView> findByAppId(String appId)
			throws Exception;

	public void deleteByApplication(ModelingApplication fdModel) throws Exception;

	/**
	 * 获取移动端视图的导航信息
	 *
	 * @param appId
	 * @param viewId
	 * @return
	 * @throws Exception
	 */
	public JSONObject getMobileNavInfo(String appId, String modelId, String viewId,
                                       String path)
			throws Exception;

	/**
	 * 删除给到core的数据
	 * 
	 * @param model
	 * @throws Exception
	 */
	public void deleteCoreModels(ModelingAppModel model) throws Exception;

    /**
     * The authorization check has two forms: one takes model and view ids, and the other takes an
     * already loaded list view and declares no checked exception.
     */
    public boolean isAuthEnabled(String mdelId, String viewId) throws Exception;

    public boolean isAuthEnabled(ModelingAppMobileListView listView);

    public List<String> getIncParams(RequestContext request) throws Exception;

	/**
	 * 校验tab关系合法性
	 * 
	 * @param appId
	 *            应用Id
	 * @param mobileTabInfo
	 *            移动配置
	 * @throws Exception
	 */
	public void checkTabRelation(String appId, JSONArray mobileTabInfo)
			throws Exception;

	/**
	 * Builds a list of string maps for a mobile app's list views, using the servlet request.
	 */
	public List<Map<String,String>> getListViewList(HttpServletRequest request,ModelingAppMobile mobileApp) throws Exception;


	public JSONObject getNewMobileNavInfo(JSONArray nav_info) throws Exception;
    List findListByModelId(String modelId) throws Exception;
	/**
	 * 构建默认的移动菜单
	 * @param modelId
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, String>> buildMobileOperList(String path, String modelId)
			throws Exception;

    void pubFillPropertyInfos(JSONArray fillPropertyInfos, SysDictModel dictModel);

    void pubUpdateText(JSONArray showProperties,JSONArray mobileProperties);
}
