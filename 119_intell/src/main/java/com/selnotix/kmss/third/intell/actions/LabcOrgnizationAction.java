/*
 * Serves signed JSON endpoints and an admin outbound-call endpoint for a third-party integration.
 * Each query handler rebuilds the request path from its parameters in a fixed order.
 * checkSignature passes that path through processPath and verifies it against the secret held in
 * IntellConfig. On success the handler forwards the parameters to the REST service; otherwise it
 * writes an errcode/errmsg JSON object itself. intellInfo works the other way: getUrl builds an
 * outbound URL after checkAllowDomain approves the supplied hosts, sendRequest performs the call,
 * and intellInfo may then update and save IntellConfig. The service and task beans are looked up
 * from Spring on first use and then reused from their fields.
 */
package com.selnotix.kmss.third.intell.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.action.SysConfigAdminUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.third.intell.model.IntellConfig;
import com.selnotix.kmss.third.intell.service.ISyncUserBehaviorDataTask;
import com.selnotix.kmss.third.intell.service.spring.ThIntellRestServiceImp;
import com.selnotix.kmss.sys.unit.util.AESUtils;
import com.selnotix.kmss.third.intell.util.HttpClientUtil;
import com.selnotix.kmss.third.intell.util.SecretUtils;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.filter.security.TrustSiteChecker;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every public handler writes its JSON straight to the response writer and returns null, so no
 * view forward is ever taken.
 */
public class LabcOrgnizationAction extends ExtendAction {

    private static final Log logger = LogFactory.getLog(LabcOrgnizationAction.class);
    /**
     * Holds the REST service after its first lookup. Use getThIntellRestService rather than this
     * field, because the field stays null until that getter has run.
     */
    private ThIntellRestServiceImp thIntellRestService;

    public ThIntellRestServiceImp getThIntellRestService() {
        if (thIntellRestService == null) {
            // The bean named "thIntellRestService" is cast to the concrete implementation class,
            // so a bean of any other type fails here with a ClassCastException.
            thIntellRestService = (ThIntellRestServiceImp) SpringBeanUtil.getBean("thIntellRestService");
        }
        return thIntellRestService;
    }

    /**
     * Filled lazily by getSyncUserBehaviorDataTask, the same way as the REST service field; read
     * it through that getter.
     */
    public ISyncUserBehaviorDataTask syncUserBehaviorDataTask;

    public ISyncUserBehaviorDataTask getSyncUserBehaviorDataTask() {
        if (syncUserBehaviorDataTask == null) {
            syncUserBehaviorDataTask = (ISyncUserBehaviorDataTask) SpringBeanUtil.getBean("syncUserBehaviorDataTask");
        }
        return syncUserBehaviorDataTask;
    }

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // No base service backs this action. The handlers below use only the REST service, the
        // sync task or direct HTTP calls.
        return null;
    }

    /**
     * 校验签名 
     * @param endUrl
     * 截取后的url(包含参数)
     * @return
     */
    private boolean checkSignature(String endUrl) {
        // The initial value is always overwritten by the validation result on the next lines.
        boolean flag = true;
        IntellConfig ic = IntellConfig.newInstance();
        // The signed text is the processed path, not the raw URL. For example,
        // "/third/intell/labcOrgnization.do?method=testAPI&fdId=1&signature=abc" becomes
        // "third/intell/labcOrgnization.do?method=testAPI&fdId=1&signature=abc", losing only its
        // leading slash. The secret is read fresh from IntellConfig on every call, so a secret
        // saved by intellInfo takes effect at once.
        flag = SecretUtils.validateSignature(processPath(endUrl), ic.getItSecret());
        return flag;
    }

    /**
     * 处理当前请求路径,剔除项目名部分
     * @param url
     * 原始url
     * @return
     * 处理后的url(包含url参数)
     */
    private String processPath(String url) {
        if (url.toLowerCase().startsWith("http://"))
            url = url.substring(7);
        else if (url.toLowerCase().startsWith("https://"))
            url = url.substring(8);
        int index = url.indexOf("/");
        if (index > -1)
            url = url.substring(index + 1);
        return url;
    }

    @SuppressWarnings("unused")
    private String getFullURL(String endUrl) {
        // Starts from the configured URL prefix and, when it carries a port, drops only the port
        // while keeping any path after it.
        String domainName = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
        if (domainName.endsWith("/")) {
            domainName = domainName.substring(0, domainName.length() - 1);
        }
        // The last colon marks the port whenever a second colon exists. The first colon always
        // belongs to the scheme.
        int idx = domainName.lastIndexOf(":");
        // 如果 : 不止一个，则视为端面以后都是路径需要去掉
        if (domainName.indexOf(":") != idx) {
            // 找到下一个 /
            int lastIdx = domainName.indexOf("/", idx);
            String prex = "";
            // When nothing follows the port, lastIdx is -1, prex stays empty, and only the host
            // part is kept.
            if (lastIdx > 0) {
                prex = domainName.substring(lastIdx);
            }
            domainName = domainName.substring(0, idx) + prex;
        }
        // Forcing http means the full URL built here never carries https, whatever the configured
        // prefix.
        domainName = domainName.replace("https://", "http://");
        return domainName + endUrl;
    }

    /**
     * 测试接口配置是否正常
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward testAPI(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-testAPI", true, getClass());
        JSONObject result = new JSONObject();
        try {
            String signature = request.getParameter("signature");
            String fdId = request.getParameter("fdId");
            // The caller must have signed exactly this string, with the parameters in this order.
            // Because of string concatenation, a missing fdId or signature appears here as the
            // literal text "null".
            String endUrl = "/third/intell/labcOrgnization.do?method=testAPI&fdId=" + fdId + "&signature=" + signature;
            if (checkSignature(endUrl)) {
                result.put("data", "");
                result.put("errcode", 0);
                result.put("errmsg", "ok");
            } else {
                // On a mismatch the processed path is echoed in data, so the caller can compare it
                // with the text it signed.
                result.put("data", processPath(endUrl));
                result.put("errcode", 1);
                result.put("errmsg", "签名错误");
            }

        } catch (Exception e) {
            // An exception is reported as errcode 2, kept apart from the signature failure
            // (errcode 1).
            result.put("data", e.getMessage());
            result.put("errcode", 2);
            result.put("errmsg", "执行过程中出错");
        }
        TimeCounter.logCurrentTime("Action-testAPI", false, getClass());
        // The timing end is logged before the response is written, so the write is not counted in
        // the measured time.
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 
     *测试单点接口
     * 
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward testSSO(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-testSSO", true, getClass());
        JSONObject result = new JSONObject();
        try {
            String signature = request.getParameter("signature");
            String token = request.getParameter("token");
            // The token is placed in the signed path exactly as received; no encoding is applied
            // before verification.
            String endUrl = "/third/intell/labcOrgnization.do?method=testSSO&token=" + token + "&signature="
                    + signature;
            if (checkSignature(endUrl)) {
                // The service's JSON object replaces result entirely, so the success shape is
                // whatever testSSO returns.
                result = getThIntellRestService().testSSO(token);
            } else {
                result.put("data", processPath(endUrl));
                result.put("errcode", 1);
                result.put("errmsg", "签名错误");
            }

        } catch (Exception e) {
            result.put("data", e.getMessage());
            result.put("errcode", 2);
            result.put("errmsg", "执行过程中出错");
        }
        TimeCounter.logCurrentTime("Action-testSSO", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 
     *获取流程属性的下拉框信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward propertyInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-propertyInfo", true, getClass());
        JSONObject result = new JSONObject();
        try {
            String keys = request.getParameter("keys");// 业务主键
            String signature = request.getParameter("signature");// 签名信息
            JSONArray ja = new JSONArray();
            // A blank keys parameter is rejected before any signature check, so no secret lookup
            // happens for that request.
            if (StringUtil.isNotNull(keys)) {
                String endUrl = "/third/intell/labcOrgnization.do?method=propertyInfo&keys=" + keys + "&signature="
                        + signature;
                if (checkSignature(endUrl)) {
                    // keys is passed on raw; splitting it or interpreting it is left to the
                    // service.
                    result = getThIntellRestService().propertyInfo(keys);
                } else {
                    result.put("data", ja);
                    result.put("errcode", 1);
                    result.put("errmsg", "签名错误");
                }
            } else {
                result.put("data", ja);
                result.put("errcode", 1);
                result.put("errmsg", "业务主键或者关键字为空");
            }
        } catch (Exception e) {
            // In this handler, and in the handlers below that share the pattern, an exception
            // gives errcode 1 with the exception message, not the errcode 2 used by testAPI and
            // testSSO.
            result.put("data", null);
            result.put("errcode", 1);
            result.put("errmsg", e.getMessage());
        }
        TimeCounter.logCurrentTime("Action-propertyInfo", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 
     *数据的访问信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward linkInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-linkInfo", true, getClass());
        JSONObject result = new JSONObject();
        try {
            String signature = request.getParameter("signature");// 签名信息
            JSONArray ja = new JSONArray();
            // This handler rejects an absent or empty signature before building the path. Its
            // signed path carries no other parameter.
            if (StringUtil.isNotNull(signature)) {
                String endUrl = "/third/intell/labcOrgnization.do?method=linkInfo&" + "signature=" + signature;
                if (checkSignature(endUrl)) {
                    result = getThIntellRestService().linkInfo();
                } else {
                    result.put("data", ja);
                    result.put("errcode", 1);
                    result.put("errmsg", "签名错误");
                }
            } else {
                result.put("data", ja);
                result.put("errcode", 1);
                result.put("errmsg", "签名信息为空");
            }
        } catch (Exception e) {
            result.put("data", null);
            result.put("errcode", 1);
            result.put("errmsg", e.getMessage());
        }
        TimeCounter.logCurrentTime("Action-linkInfo", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 根据部门、角色、群组fdId或username登录名获取用户, fd_id和login_name 只能2选1
     *
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward usersInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-usersInfo", true, getClass());
        JSONObject result = new JSONObject();
        try {
            String fdId = request.getParameter("fdId");
            String fdName = request.getParameter("fdName");
            String signature = request.getParameter("signature");// 签名信息
            String getTag = request.getParameter("isGetTag");// 是否获取标签

            JSONArray ja = new JSONArray();

            // At least one of fdId or fdName must be present. Otherwise errcode 1 is returned
            // without a signature check.
            if (StringUtil.isNotNull(fdId) || StringUtil.isNotNull(fdName)) {

                // When both are sent, only fdId goes into the signed path, yet both values reach
                // the service. isGetTag is signed only when it was sent at all. Example:
                // fdName=zhang with no isGetTag gives
                // "...method=usersInfo&fdName=zhang&signature=...".
                String endUrl = "/third/intell/labcOrgnization.do?method=usersInfo&"
                        + (StringUtil.isNotNull(fdId) ? "fdId=" + fdId : "fdName=" + fdName)
                        + (getTag == null ? "" : "&isGetTag=" + getTag) + "&signature=" + signature;
                if (checkSignature(endUrl)) {
                    result = getThIntellRestService().usersInfo(fdId, fdName, getTag);
                } else {
                    result.put("data", ja);
                    result.put("errcode", 1);
                    result.put("errmsg", "签名错误");
                }
            } else {
                result.put("data", ja);
                result.put("errcode", 1);
                result.put("errmsg", "业务主键或者登录名为空");
            }
        } catch (Exception e) {
            result.put("data", null);
            result.put("errcode", 1);
            result.put("errmsg", e.getMessage());
        }
        TimeCounter.logCurrentTime("Action-usersInfo", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 
     *获取自身信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward userInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-userInfo", true, getClass());
        JSONObject result = new JSONObject();
        try {
            String signature = request.getParameter("signature");// 签名信息
            String endUrl = "/third/intell/labcOrgnization.do?method=userInfo&" + "signature=" + signature;
            if (checkSignature(endUrl)) {
                result = getThIntellRestService().userInfo();
            } else {
                result.put("data", "");
                result.put("errcode", 1);
                result.put("errmsg", "签名错误");
            }
        } catch (Exception e) {
            result.put("data", null);
            result.put("errcode", 1);
            result.put("errmsg", e.getMessage());
        }
        // When operation logging is allowed for "userInfo", the whole response JSON is recorded
        // and the operation is marked successful, even if result holds an error.
        if (UserOperHelper.allowLogOper("userInfo", null)) {
            UserOperHelper.logMessage(result.toString());
            UserOperHelper.setOperSuccess(true);
        }
        TimeCounter.logCurrentTime("Action-userInfo", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 查询指定用户的AuthorityArea权限域列表
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward userAuth(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-userAuth", true, getClass());
        JSONObject result = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            String id = request.getParameter("fdId");// 数据id
            String signature = request.getParameter("signature");// 签名信息
            // A missing fdId is signed and passed to the service as received (null in the service
            // call, "null" in the path).
            String endUrl = "/third/intell/labcOrgnization.do?method=userAuth&fdId=" + id + "&signature=" + signature;
            if (checkSignature(endUrl)) {
                result = getThIntellRestService().userAuth(id);
            } else {
                result.put("data", null);
                result.put("errcode", 1);
                result.put("errmsg", "签名错误");
            }
        } catch (Exception e) {
            result.put("data", null);
            result.put("errcode", 1);
            result.put("errmsg", e.getMessage());
        }
        TimeCounter.logCurrentTime("Action-userAuth", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 
     *获取权限域
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward userAuthDetail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-userAuthDetail", true, getClass());
        JSONObject result = new JSONObject();
        try {
            String id = request.getParameter("fdId");// 数据id
            String signature = request.getParameter("signature");// 签名信息
            String endUrl = "/third/intell/labcOrgnization.do?method=userAuthDetail&fdId=" + id + "&signature="
                    + signature;
            if (checkSignature(endUrl)) {
                result = getThIntellRestService().userAuthDetail(id);
            } else {
                result.put("data", null);
                result.put("errcode", 1);
                result.put("errmsg", "签名错误");
            }
        } catch (Exception e) {
            result.put("data", null);
            result.put("errcode", 1);
            result.put("errmsg", e.getMessage());
            // Besides filling the error response, this handler logs the exception with its stack
            // trace.
            logger.error("获取权限详细信息出错", e);
        }
        TimeCounter.logCurrentTime("Action-userAuthDetail", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 获取用户团队信息
     * 
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward userTeam(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-userTeam", true, getClass());
        JSONObject result = new JSONObject();
        try {
            String id = request.getParameter("fdId");// 人员登录名
            String signature = request.getParameter("signature");// 签名信息
            // fdId here carries the value the service uses to look up the team. It is signed in
            // the same position as in the other single-id handlers.
            String endUrl = "/third/intell/labcOrgnization.do?method=userTeam&fdId=" + id + "&signature=" + signature;
            if (checkSignature(endUrl)) {
                result = getThIntellRestService().userTeam(id);
            } else {
                result.put("data", null);
                result.put("errcode", 1);
                result.put("errmsg", "签名错误");
            }

        } catch (Exception e) {
            result.put("data", null);
            result.put("errcode", 1);
            result.put("errmsg", e.getMessage());
        }
        TimeCounter.logCurrentTime("Action-userTeam", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**根据标签获取用户,支持分页
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward usersByTag(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-usersByTag", true, getClass());
        JSONObject result = new JSONObject();
        try {
            JSONArray ja = new JSONArray();
            String id = request.getParameter("fdId");// 数据id
            String spageno = request.getParameter("pageno");// 页码
            String srowsize = request.getParameter("rowsize");// 个数
            String signature = request.getParameter("signature");// 签名信息
            // pageno and rowsize join the signed path only when sent, and always in the order
            // pageno then rowsize. They reach the service as unparsed strings, possibly null.
            String endUrl = "/third/intell/labcOrgnization.do?method=usersByTag&fdId=" + id
                    + (spageno == null ? "" : "&pageno=" + spageno) + (srowsize == null ? "" : "&rowsize=" + srowsize)
                    + "&signature=" + signature;
            if (checkSignature(endUrl)) {
                result = getThIntellRestService().usersByTag(id, spageno, srowsize);
            } else {
                result.put("data", null);
                result.put("errcode", 1);
                result.put("errmsg", "签名错误");
            }

        } catch (Exception e) {
            result.put("data", null);
            result.put("errcode", 1);
            result.put("errmsg", e.getMessage());
        }
        TimeCounter.logCurrentTime("Action-usersByTag", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 根据岗位fd_id获取用户
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward usersByPost(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-usersByPost", true, getClass());
        JSONObject result = new JSONObject();
        try {
            String id = request.getParameter("fdId");// 数据id
            String signature = request.getParameter("signature");// 签名信息
            // Same sign-then-delegate shape as userAuth, with the post id as the only business
            // parameter.
            String endUrl = "/third/intell/labcOrgnization.do?method=usersByPost&fdId=" + id + "&signature="
                    + signature;
            if (checkSignature(endUrl)) {
                result = getThIntellRestService().usersByPost(id);
            } else {
                result.put("data", null);
                result.put("errcode", 1);
                result.put("errmsg", "签名错误");
            }

        } catch (Exception e) {
            result.put("data", null);
            result.put("errcode", 1);
            result.put("errmsg", e.getMessage());
        }
        TimeCounter.logCurrentTime("Action-usersByPost", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(result.toString());
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     * 读取配置文件
     * 
     * @param filePath
     * @return
     * @throws java.io.IOException
     */
    private Map<String, String> readFile(String filePath) throws IOException {

        // Copies every property name and its value into a plain map. Names are read through
        // stringPropertyNames, so only string-valued entries are kept.
        Map<String, String> map = new HashMap<String, String>();
        Properties prop = new Properties();
        InputStream in = null;
        Iterator<String> it;
        try {
            in = SysConfigAdminUtil.loadTokenKeyFileProperties(filePath, SysConfigAdminUtil.isEncryptEnabled());
            SysConfigAdminUtil.loadProperties(prop, in, null);
            it = prop.stringPropertyNames().iterator();
            while (it.hasNext()) {
                String key = it.next();
                map.put(key, prop.getProperty(key));
            }
            return map;
        } finally {
            // Closing in finally releases the stream even when parsing throws. The map is returned
            // only after a full read.
            if (in != null) {
                in.close();
            }
        }
    }

    /**获取管家信息
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward intellInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-intellInfo", true, getClass());
        JSONObject result = new JSONObject();
        try {
            // sendRequest reports success through its "flag" key and carries the remote body under
            // "data"; for type "config" it also carries the SSO settings under "config".
            JSONObject resjson = sendRequest(request);
            IntellConfig ic = IntellConfig.newInstance();
            // getBoolean throws when "flag" is absent, but sendRequest sets it on every path that
            // returns normally.
            if (resjson.getBoolean("flag")) {
                result.put("errcode", 0);
                result.put("data", resjson.getJSONObject("data"));
                String type = request.getParameter("type");
                if ("config".equals(type) && resjson.containsKey("config")) {
                    // The SSO settings, including key material, are returned to the caller in the
                    // response body.
                    result.put("config", resjson.getJSONObject("config"));
                } else if ("token".equals(type)) {
                    String secret = request.getParameter("secret");
                    // The secret sent to the remote side is also saved locally. checkSignature
                    // uses it from then on to verify incoming requests.
                    ic.setItSecret(secret);
                    ic.save();
                } else if ("check".equals(type)) {
                    // getInt throws when data lacks status or content. The catch below then turns
                    // that into errcode 1.
                    int status = resjson.getJSONObject("data").getInt("status");
                    int content = resjson.getJSONObject("data").getInt("content");
                    String ce = ic.getItConfigEnabled();
                    // Configuration is switched off only when it is currently "true", the remote
                    // reports status 200 and content equals 2. Any other combination leaves
                    // IntellConfig untouched.
                    if ("true".equals(ce) && content == 2 && status == 200) {
                        ic.setItConfigEnabled("false");
                        ic.save();
                    }
                }
                result.put("errmsg", "ok");
            } else {
                logger.error("获取信息失败" + resjson.getJSONObject("data"));
                result.put("errcode", 1);
                // The error message comes from a resource bundle, so its text is looked up for the
                // request's locale and not hard-coded.
                result.put("errmsg", ResourceUtil.getString("third-intell:intell.exec.error"));
            }
        } catch (Exception e) {
            logger.error("获取信息失败", e);
            result.put("errcode", 1);
            result.put("data", new JSONObject());
            result.put("errmsg", ResourceUtil.getString("third-intell:intell.exec.error"));
        }
        // SSO配置中含有密钥，日志中不记录
        JSONObject logResult = JSONObject.fromObject(result);
        logResult.remove("config");
        if (UserOperHelper.allowLogOper("intellInfo", null)) {
            UserOperHelper.logMessage(logResult.toString());
            UserOperHelper.setOperSuccess(true);
        }
        TimeCounter.logCurrentTime("Action-intellInfo", false, getClass());
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        logger.info(logResult.toString());
        // The client receives result, which still holds config, while both log sinks above
        // received logResult.
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     *获取EKP的单点配置信息,返回json
     *
     * @param request
     * @return
     */
    @SuppressWarnings("unchecked")
    private JSONObject getSsoConfig(HttpServletRequest request) {
        JSONObject config;
        JSONObject result = new JSONObject();
        try {
            config = new JSONObject();
            String filePath = ConfigLocationsUtil.getWebContentPath();
            // Reads the token configuration file under WEB-INF/KmssConfig of the web content path,
            // loading it through readFile so an encrypted file also works.
            Map<String, String> ssoTOkenConfig = readFile(filePath + "/WEB-INF" + "/KmssConfig/LRToken");

            // 判断配置文件是否为空
            if (StringUtil.isNull(ssoTOkenConfig.get("instance.class"))) {
                result.put("status", 1);
                result.put("message", "EKP未配置SSO!");
                result.put("data", result);
            } else {
                IntellConfig ic = IntellConfig.newInstance();
                String type = ssoTOkenConfig.get("instance.class");
                config.put("ekpHost", ic.getItEKPDomain());
                // kkHost is copied from the request parameter unchanged, so the caller supplies
                // it.
                config.put("kkHost", request.getParameter("kkHost"));
                config.put("domain", ssoTOkenConfig.get("cookie.domain"));
                config.put("sessionExpireTime", ssoTOkenConfig.get("cookie.maxAge"));
                config.put("companyName", LicenseUtil.get("license-to"));
                config.put("type", type);
                // Only two generator types add the cookie name and key fields. Any other
                // instance.class still yields status 0, but without ssoType or those fields.
                if (type.equals("LtpaTokenGenerator")) {
                    config.put("ssoType", "domino");
                    config.put("cookieName", ssoTOkenConfig.get("domino.cookie.name"));
                    config.put("dominoSecurityKey", ssoTOkenConfig.get("domino.security.key"));
                    config.put("dominoUserKey", ssoTOkenConfig.get("domino.user.key"));
                } else if (type.equals("LRTokenGenerator")) {
                    config.put("ssoType", "selnotix");
                    config.put("cookieName", ssoTOkenConfig.get("cookie.name"));
                    // Both the private and public keys are placed in the config that sendRequest
                    // posts to the remote URL.
                    config.put("securityKeyPrivate", ssoTOkenConfig.get("security.key.private"));
                    config.put("securityKeyPublic", ssoTOkenConfig.get("security.key.public"));
                }
                result.put("status", 0);
                result.put("data", config);
                result.put("message", "ok");
            }
        } catch (Exception e) {
            // Any failure while reading or building the config is reported as status 1, not
            // thrown, so sendRequest always receives a status to test.
            result.put("status", 1);
            result.put("message", "EKP获取SSO配置文件异常! ");
            result.put("data", result);
        }
        logger.debug("返回的SSO配置信息：" + result.get("message"));
        return result;

    }

    /**
     * 校验url是否在允许列表内
     * @param url
     * @throws Exception
     */
    private void checkAllowDomain(String url) throws Exception {
        // A blank URL passes without any check. getUrl relies on this for an omitted innerUrl.
        if (StringUtils.isBlank(url)) {
            return;
        }
        PasswordSecurityConfig psc = new PasswordSecurityConfig();
        // A URL is accepted only when the redirect check is on and the URL starts with a listed
        // site. With the check off or the list empty, any non-blank URL falls through to the
        // exception.
        if ("true".equalsIgnoreCase(psc.getKmssRedirecttoCheck())) {
            String allowDomains = psc.getKmssRedirecttoAllowdomainnames();
            if (StringUtils.isNotBlank(allowDomains)) {
                // Sites may be separated by commas or semicolons with optional spaces. "a.com,
                // b.com;c.com" yields three entries.
                String[] trustSites = allowDomains.trim().split("\\s*[,;]\\s*");
                if (trustSites != null) {
                    for (String site : trustSites) {
                        // The first matching site ends the check; the order of the list has no
                        // other effect.
                        if (TrustSiteChecker.startsWithSite(url, site)) {
                            return;
                        }
                    }
                }
            }
        }
        logger.error("非信任站点:" + url);
        throw new SecurityException("非信任站点");
    }

    /**
     * 根据请求参数,获取请求KK的URL
     *
     * @param request
     * @return url
     * @throws Exception
     */
    private String getUrl(HttpServletRequest request) throws Exception {
        String type = request.getParameter("type");
        String secret = request.getParameter("secret");
        String iturl = request.getParameter("url");
        // Both the external and the internal URL must pass the domain check before either is used.
        checkAllowDomain(iturl);

        String innerUrl = request.getParameter("innerUrl");
        checkAllowDomain(innerUrl);

        IntellConfig config = IntellConfig.newInstance();
        String host = config.getItEKPDomain();
        String url = "";
        String signature = "";
        String turl = request.getParameter("url");
        // A non-blank innerUrl replaces the external URL both for the outbound call and for the
        // signed path.
        if (StringUtils.isNotBlank(innerUrl)) {//如果没有配内部地址，则使用外部地址请求
            iturl = innerUrl;
            turl = innerUrl;
        }
        if (turl.endsWith("/")) {
            turl = turl.substring(0, turl.length());
        }
        // 去掉端口号
        if (turl.indexOf(":") != turl.lastIndexOf(":")) {
            turl = turl.substring(0, turl.lastIndexOf(":"));
        }
        //如果开了https协议，全部处理为http协议
        turl = turl.replace("https://", "http://");

        if (!turl.endsWith("/")) {
            turl = turl + "/";
        }
        if (!iturl.endsWith("/")) {
            iturl += "/";
        }

        // Each type selects a path from the third-intell resource bundle. An unknown type leaves
        // url empty, and the result is just the base address with a trailing slash.
        if ("token".equals(type)) {
            url = ResourceUtil.getString("thirdIntellConfig.token", "third-intell");
        } else if ("app".equals(type)) {
            url = ResourceUtil.getString("thirdIntellConfig.app", "third-intell");
        } else if ("check".equals(type)) {
            url = ResourceUtil.getString("thirdIntellConfig.check", "third-intell");
        } else if ("config".equals(type)) {
            url = ResourceUtil.getString("thirdIntellConfig.config", "third-intell");
        } else if ("link".equals(type)) {
            url = ResourceUtil.getString("thirdIntellConfig.test", "third-intell");
        }

        if ("config".equals(type) || "app".equals(type)) {
            iturl += url + "?s_ajax=true";
            turl += url + "?s_ajax=true";
            String pathParam = processPath(turl);
            logger.debug("signa前地址：" + pathParam);
            if (StringUtil.isNotNull(iturl)) {
                signature = SecretUtils.buildSignature(pathParam, secret);
            }
            iturl += "&signature=" + signature;

        } else if ("token".equals(type) || "check".equals(type)) {

            iturl = iturl + url;
            // For token and check, no signature is built. The secret is AES-encrypted with the
            // configured domain as the key, and both are sent as query parameters.
            secret = AESUtils.encrypt(secret, host);
            iturl += "?token=" + secret + "&host=" + host;

        } else if ("link".equals(type)) {
            // The link type calls the configured test path with no query parameters.
            iturl = iturl + url;

        }
        logger.debug("请求地址：" + iturl);
        return iturl;
    }

    /**
     *  根据请求参数，发送请求
     * 
     * @param request
     * @return
     * @throws Exception
     */
    @SuppressWarnings("unused")
    private JSONObject sendRequest(HttpServletRequest request) throws Exception {

        JSONObject rtnJson = new JSONObject();
        JSONObject ejson = new JSONObject();
        String rtn = "";
        String type = request.getParameter("type");
        // getUrl may throw a SecurityException for an untrusted host. That exception passes
        // through this method to intellInfo's catch.
        String url = getUrl(request);

        if (StringUtil.isNull(url)) {
            rtnJson.put("flag", false);
            rtnJson.put("data", ejson);
        } else {
            // Every type except config is a GET. The scheme is chosen by whether the URL starts
            // with "http:"; anything else goes through the https client.
            if (!"config".equals(type)) {// 非SSO配置，直接调用接口
                //兼容http协议
                if (url.startsWith("http:")) {
                    rtn = (String) HttpClientUtil.httpGetData(url);
                } else {
                    rtn = (String) HttpClientUtil.httpsGetData(url, null);
                }

            } else {// SSO配置，获取鉴权信息
                JSONObject params = getSsoConfig(request);
                // The SSO settings are posted only when they were read successfully. Otherwise the
                // failure data from getSsoConfig is returned with flag false and no request is
                // sent.
                if (params.getInt("status") == 0) {
                    if (url.startsWith("http:")) {
                        rtn = (String) HttpClientUtil.httpPostData(url, params.getJSONObject("data"));
                    } else {
                        rtn = (String) HttpClientUtil.httpsPostData(url, params.getJSONObject("data"));
                    }
                    logger.debug("SSO的Form表单提交信息：" + params.getJSONObject("data").optString("type"));
                    // The whole getSsoConfig result is kept under "config", which intellInfo later
                    // returns to the client.
                    rtnJson.put("config", params);
                } else {
                    rtnJson.put("flag", false);
                    rtnJson.put("data", params.getJSONObject("data"));
                }
            }
            // flag is still unset only when a request was actually sent, so only then is the
            // response body examined.
            if (!rtnJson.containsKey("flag")) {
                if (StringUtil.isNull(rtn)) {
                    rtnJson.put("flag", false);
                    rtnJson.put("data", ejson);
                } else {
                    JSONObject resultJson = JSONObject.fromObject(rtn);
                    // Success depends on the JSON body reporting status 200, not on the HTTP call
                    // alone. A non-JSON body makes fromObject throw, which reaches intellInfo's
                    // catch.
                    if (resultJson.containsKey("status") && resultJson.getInt("status") == 200) {
                        rtnJson.put("flag", true);
                        rtnJson.put("data", resultJson);
                    } else {
                        logger.debug("异常的返回数据：" + resultJson);
                        rtnJson.put("flag", false);
                        rtnJson.put("data", resultJson);
                    }
                }
            }
        }
        logger.debug("返回数据：" + rtnJson.get("data"));
        return rtnJson;

    }

    /**
     *
     * 清除主数据最后一次索引时间
     *
     * @param request
     * @return
     * @throws Exception
     */
    public ActionForward clearMainDataIndexTime(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // No try/catch and no content type are set here, so a service exception propagates to the
        // framework instead of becoming an errcode.
        JSONObject result = getThIntellRestService().clearMainDataIndexTime();
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     *
     * 清除同步用户行为最后一次移动存储时间
     *
     * @param request
     * @return
     * @throws Exception
     */
    public ActionForward clearSyncBehaviorTime(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        JSONObject result = new JSONObject();
        try {
            // Unlike the two other clear handlers, this one catches failures and reports them as
            // errcode 1 with the exception message.
            getSyncUserBehaviorDataTask().clearSyncBehaviorTime();
            result.put("errcode", 0);
            result.put("errmsg", "ok");
        } catch (Exception e) {
            logger.error("清除同步用户行为时间出错", e);
            result.put("errcode", 1);
            result.put("errmsg", "清除索引时间记录出错:" + e.getMessage());
        }
        response.getWriter().println(result.toString());
        return null;
    }

    /**
     *
     * 清除Kg数据索引时间
     *
     * @param request
     * @return
     * @throws Exception
     */
    public ActionForward clearKgDataIndexTime(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Same shape as clearMainDataIndexTime: the service result is written as-is, and
        // exceptions propagate.
        JSONObject result = getThIntellRestService().clearKgDataIndexTime();
        response.getWriter().println(result.toString());
        return null;
    }

}
