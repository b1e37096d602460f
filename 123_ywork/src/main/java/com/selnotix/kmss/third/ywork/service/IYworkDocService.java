/*
 * Service contract around YworkDoc. It declares boolean checks that take an app code, URLs or
 * nothing, and request-driven methods that return a YworkDoc or a list of base models. It also
 * declares content builders that combine a model, a YworkDoc, a YworkToken, the request and a map
 * of model info, plus four no-argument update...Synch methods.
 */
package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.model.YworkToken;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IYworkDocService extends IBaseService{

    public boolean isShare(String fdAppCode, String fdTargetUrl, String fdModelName) throws Exception;
    public boolean isIndexOpen() throws Exception;
    /**
     * Unlike the other is... checks, this one returns a String rather than a boolean.
     */
    public String isAutoLogin() throws Exception;
    public boolean isWXCodeShare(String url) throws Exception;
    public YworkDoc addDocURL(HttpServletRequest request) throws Exception;
    /**
     * Receives the token twice, once as a string and once as a YworkToken, alongside the YworkDoc
     * and the request.
     */
    public YworkDoc createYueInfo(String baseUrl,String auth, String fdTergetUrl, String token, YworkDoc yworkDoc, YworkToken yworkToken, HttpServletRequest request) throws Exception;
    public Map<String,String> getExtension(String modelId) throws Exception;
    /**
     * modelInfo has the same String-to-String map shape that getExtension returns and that
     * getSynergyContent and getAttachmentLink also accept.
     */
    public String getArticleContent(Map<String,String> modelInfo,IBaseModel model,YworkDoc doc,YworkToken yworkToken,HttpServletRequest request) throws Exception;
    public Map<String,String> getSynergyContent(String fdTargetUrl,IBaseModel model,YworkDoc doc,Map<String,String> modelInfo,YworkToken yworkToken,HttpServletRequest request) throws Exception;
    /**
     * This method and the three update...Synch methods below take no arguments and return nothing,
     * so their results show only through side effects or exceptions.
     */
    public void updateYworkReadSynch() throws Exception;
    public void updateYworkCommentSynch() throws Exception;
    public void updateYworkShareSynch() throws Exception;
    public void updateYworkFormSynch() throws Exception;
    public String getAttachmentLink(String readKey, String attUrl, String attName, YworkToken yworkToken, Map<String, String> modelInfo) throws Exception;
    public List<IBaseModel> addPageList(HttpServletRequest request) throws Exception;
}
