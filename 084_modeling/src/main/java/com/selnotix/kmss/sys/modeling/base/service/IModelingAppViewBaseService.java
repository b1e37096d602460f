/*
 * Base contract for views, extended by IModelingAppViewService and built on IExtendDataService. It
 * finds views by model, builds tab and operation lists as lists of string maps, and builds
 * operation URLs. It also deletes by model or application and offers the shared pair of
 * checkDelete overloads.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewBase;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IModelingAppViewBaseService extends IExtendDataService {

    List<ModelingAppViewBase> findByFdModel(ModelingAppModel appModel) throws Exception;

    /**
     * The StringBuilder is passed in, so the method can append to a URL the caller keeps. The
     * argument order differs from loadTabsVOByAdd below, where the URL builder comes before the
     * name.
     */
    List<Map<String, String>> loadTabsVO(String appId, String fdName, String fdKey, String authType, StringBuilder url, HttpServletRequest request) throws Exception;

    List<Map<String, String>> loadTabsVOByAdd(String appId, String fdKey, StringBuilder requestURL, String fdName, HttpServletRequest request) throws Exception;

    /**
     * Declares only IllegalArgumentException, which is unchecked, so callers need no try block for
     * it.
     */
    List<Map<String, String>> loadOpersVO(String fdRefView, String appId, String rtfViewType, String fdKey, HttpServletRequest request) throws IllegalArgumentException;

    void deleteByAppModel(ModelingAppModel modelingAppModel) throws Exception;

    void deleteByApplication(String fdId) throws Exception;

    JSONArray checkDelete(String[] ids) throws Exception;

    JSONObject checkDelete(IBaseModel appModel) throws Exception;

    /**
     * Builds a URL string from the key, one SysModelingOperation and the request.
     */
    String buildDoOperationUrl(String fdKey, SysModelingOperation operation, HttpServletRequest request) throws Exception;

    List<Map<String, String>> isExitView(String fdId, String appId, String rtfViewType, String checkType) throws Exception;

    JSONObject checkNewListView(String fdId) throws Exception;

}
