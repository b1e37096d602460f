/*
 * Broad service contract for the link between this system and the ywork platform, covering
 * registration and base-info sync, app opening, web service accounts, single sign-on, and version
 * and configuration updates. Most of its methods return a JSONObject, and most take the HTTP
 * request. YWorkNotifyWrapper relies on getDomain4CurrentOperationSystem,
 * getToken4CurrentOperationSystem and checkLogFlag to build and log its outgoing pushes.
 */
package com.selnotix.kmss.third.ywork.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.model.YworkRegisterResultModule;
import com.selnotix.kmss.third.ywork.model.YworkToken;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public interface IYworkSsoService extends IBaseService{

    /**
     *  添加或者同步人员等信息--管理员初始化时候用此接口
     * @param request
     * @return
     * @throws Exception 
     */
    JSONObject addBaseInfor2YWork(HttpServletRequest request)  throws Exception;

    /**
     * Returns a list of tokens for the given agent id, unlike getToken4CurrentOperationSystem,
     * which returns a single one.
     */
    List<YworkToken> checkToken(HttpServletRequest request, String agentId)
            throws Exception;

    void addRegistry(HttpServletRequest request,
            YworkRegisterResultModule registerResultModule) throws Exception;

    /**
     * 申请应用开放---获取配置信息
     * @param appCode
     * @param appName
     * @param appId 
     * @throws Exception 
     */
    JSONObject addOpenAppApply(String appCode, String appName,String appId)
            throws Exception;

    /**
     * 获取最新的应用配置信息
     * @throws Exception
     */
    JSONObject updateInAppCenter() throws Exception;

    /**
     * 加载excel 更新Webservice账户
     * @throws Exception 
     */
    JSONObject updatePushWSAccount(String yworkPath, String tempFile) throws Exception;

    /**
     * Answers with a JSONObject rather than a boolean for an account and password pair.
     */
    JSONObject validateAccount(String account, String pass)throws Exception;

    /**
     * 获取Webservice账户集合
     * @return
     * @throws Exception 
     */
    JSONObject addWebServiceAccount(String searchCondition,HttpServletRequest request) throws Exception;
    
    /**
     * 更新webservice 对象
     * @return
     * @throws Exception
     */
    JSONObject updateWebServiceAccount(String modelId, String fdName,
            HttpServletRequest request) throws Exception;

    /**
     * webservice 对象升级
     * @return
     * @throws Exception
     */
    JSONObject addWebServiceAccount(HttpServletRequest request)throws Exception;
    /**
     * 用于检测对象在本系统中存在即进行webservice调用的
     * @param request
     * @return
     */
    JSONObject doHQL(HttpServletRequest request)  throws Exception;

    JSONObject updateWxAccountOperation(String id, String operate) throws Exception;

    /**
     * Both login methods receive the response as well as the request, so an implementation can
     * write to it directly.
     */
    JSONObject ssoLogin(HttpServletRequest request, HttpServletResponse response)
            throws Exception;
    /**
     * Has the same signature as ssoLogin; callers pick one or the other.
     */
    JSONObject ssoLogin4NewVersion(HttpServletRequest request, HttpServletResponse response)
            throws Exception;
    JSONObject getYworkVersion(HttpServletRequest request)throws Exception;
    /**
     * 更新versionNum 更新到ywork平台
     * @throws Exception
     */
    JSONObject updateYworkVersionToYworkPlatform() throws Exception;
    JSONObject updateAppOpenState(boolean isOpen,HttpServletRequest request) throws Exception;
    String getPlatformNum4CurrentOperationSystem() throws Exception;
    /**
     * YWorkNotifyWrapper treats a null result as an error and reads the access token and the
     * system id from it.
     */
    YworkToken getToken4CurrentOperationSystem() throws Exception;
    /**
     * YWorkNotifyWrapper passes "ApiDomain" and treats an empty result as an error.
     */
    String getDomain4CurrentOperationSystem(String parmName) throws Exception;
    JSONObject checkIsHaveRegister(HttpServletRequest request) throws Exception;
    /**
     * Takes and returns nothing, so any failure surfaces only as an exception.
     */
    void initMainConfig() throws Exception;
    JSONObject checkDocking(HttpServletRequest request) throws Exception;
    JSONObject initLogFlag(HttpServletRequest request) throws Exception;
    /**
     * YWorkNotifyWrapper uses this flag to decide whether URLs, payloads and replies are logged.
     */
    boolean checkLogFlag() throws Exception;
    JSONObject viewConfig(HttpServletRequest request) throws Exception;
    JSONObject updateNotifyConfig(HttpServletRequest request) throws Exception;

    JSONObject updateServer(HttpServletRequest request) throws Exception;
    /**
     * Returns a plain String, unlike the request-based getYworkConfig below.
     */
    String getYworkPlantformType() throws Exception;
    JSONObject getYworkConfig(HttpServletRequest request) throws Exception;
    JSONObject updateYworkConfig(HttpServletRequest request) throws Exception;
}
