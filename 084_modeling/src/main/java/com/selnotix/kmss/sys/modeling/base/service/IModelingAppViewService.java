/*
 * View service that extends the view base contract. It adds lookups by application or model id,
 * and mobile tab and operation lists read from the request. It also adds default-view selection
 * with a mobile flag and the copying of views.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IModelingAppViewService extends IModelingAppViewBaseService {

    List<ModelingAppView> findByAppId(String fdAppId) throws Exception;

    List<ModelingAppView> findByModelId(String fdModelId) throws Exception;

    ModelingAppView findOneByModelId(String fdModelId) throws Exception;

    List<Map<String, String>> loadMobileOpersVO(HttpServletRequest request) throws Exception;

    void buildMobileTabsUrl(HttpServletRequest request, StringBuilder requestURL) throws Exception;

    List<Map<String, String>> loadMobileTabsVO(String fdKey, StringBuilder requestURL, HttpServletRequest request) throws Exception;

    /**
     * isMobile is a boxed Boolean, so null can be passed in; how null is handled is left to the
     * implementation.
     */
    void updateOtherViewCancelDefault(String fdId, List<String> fdOmodelIdList, Boolean isMobile) throws Exception;

    ModelingAppView findDefaultView(String fdModelId, Boolean isMobile) throws Exception;

    void copyView(String[] fdIds) throws Exception;

}
