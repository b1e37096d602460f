/*
 * Builds one user-operation log record per request thread, keeps it in SysLogOperThreadLocal, and
 * hands it to the log service once at the end. initRequest starts a record for a configured
 * action: it fills in request and user details, the log group, the model name and a conversion
 * context. initLogOper does the same for login, logout and error events. Service and action code
 * then add deletes, finds, parameters, messages, the model name and the outcome, but only while
 * allowLogOper accepts the current log point and model. checkSuccess or setOperSuccess records the
 * result, and saveLog stores the record once and marks the thread as saved. Everything is skipped
 * unless isLogEnabled reports a supported store pattern.
 */
package com.selnotix.kmss.sys.log.util;

import com.alibaba.fastjson.JSON;
import com.google.api.client.repackaged.com.google.common.base.Joiner;
import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.config.SysLogConfig;
import com.selnotix.kmss.sys.log.constant.SysLogGroup;
import com.selnotix.kmss.sys.log.constant.SysLogOperation;
import com.selnotix.kmss.sys.log.forms.SysLogEmptyUserOperForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.service.ISysLogUserOperService;
import com.selnotix.kmss.sys.log.thread.SysLogOperThreadLocal;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;
import com.selnotix.kmss.sys.log.util.oper.UserAddOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.log.util.oper.UserUpdateOper;
import com.selnotix.kmss.sys.log.xml.SysLogOperXml;
import com.selnotix.kmss.sys.log.xml.model.LogConvertContext;
import com.selnotix.kmss.sys.log.xml.model.SysLogOperConfig;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 用户操作日志保存工具类
 */
public class UserOperHelper {

    private final static Log logger = LogFactory
            .getLog(UserOperHelper.class);

    /**
     * Maps package prefixes to log groups; create() picks a group when the config model name
     * contains a key as a substring. The map is public and mutable, so entries can be added at
     * runtime. If several keys match, the one visited last in the HashMap's iteration order sets
     * the group.
     */
    public static Map<String, SysLogGroup> modelMatchGroup = new HashMap<>();

    static {
        modelMatchGroup.put("com.selnotix.kmss.sys.organization",
                SysLogGroup.ORGANIZATION);
        modelMatchGroup.put("com.selnotix.kmss.sys.authorization",
                SysLogGroup.PURVIEW);
    }

    public static ISysLogUserOperService getSysLogUserOperService() {
        // The bean is looked up lazily and cached in the static field at the end of the class; a
        // null lookup result is retried on the next call.
        if (sysLogUserOperService == null) {
            sysLogUserOperService = (ISysLogUserOperService) SpringBeanUtil
                    .getBean("sysLogUserOperService");
        }
        return sysLogUserOperService;
    }

    /**
     * 记录基础信息初始化
     * @param request
     */
    public static boolean initRequest(HttpServletRequest request) {

        // Returns true only when a record has been placed on the thread; a null request, a
        // disabled store pattern or a missing config each return false.
        if (request == null) {
            return false;
        }

        if (!isLogEnabled()) {
            return false;
        }

        String action = getReqAction(request);
        String method = request.getParameter("method");
        SysLogOperConfig config = SysLogOperXml.getConfig(action, method,
                request);

        // Marking the thread as not needing a log makes allowLogOper and logMessages return early
        // for the rest of the request.
        if (config == null) {
            SysLogOperThreadLocal.setNoNeedLog();
            return false;
        }
        // The resolved resource text becomes the record's event type inside create().
        String resource = SysLogOperXml.getResource(method,
                config.getFdMessageKey());

        SysLogUserOperForm oper = create(request, resource, config);

        // The model name is resolved in order: the config model; the modelName request parameter
        // when the config says "*"; and, if still empty, the model class of the action bean's
        // form.
        String modelName = config.getFdModel();
        if ("*".equals(modelName)) {
            modelName = request.getParameter("modelName");
        }
        if (StringUtil.isNull(modelName)) {
            modelName = getModelNameByAction(action);
        }
        setModelNameAndModelDesc(modelName, oper);
        // The convert context is built after the model name is set, because
        // createLogConvertContext falls back to oper.getFdModelName().
        SysLogOperThreadLocal
                .setConvertContext(createLogConvertContext(request, oper));
        SysLogOperThreadLocal.setReqAction(action);
        SysLogOperThreadLocal.setConfig(config);
        SysLogOperThreadLocal.setOper(oper);
        SysLogOperThreadLocal.setNeedLog();
        // urlParam runs last because it writes into getParam(), which reads the record placed on
        // the thread just above.
        urlParam(request, config);
        return true;
    }

    /**
     * 格式化登录注销日志
     *
     * @param request
     * @param method
     * @param user
     * @param loginName
     * @return
     */
    public static SysLogUserOperForm initLogOper(HttpServletRequest request,
            String method,
            SysOrgPerson user,
            String loginName) {
        if (request == null) {
            return null;
        }

        if (!isLogEnabled()) {
            return null;
        }

        // The group defaults to AUTHENTICATION. "error" switches it to OPERATION and adds no
        // operation code. Any other method value leaves the event type empty and adds no
        // operation.
        String fdEventType = "";
        SysLogUserOperForm oper = new SysLogUserOperForm();
        String fdGroup = SysLogGroup.AUTHENTICATION.getValue();
        if ("login".equals(method)) {
            fdEventType = ResourceUtil.getString(
                    "sys-log:sysLogOper.eventType.login");
            oper.getFdOperation().add(SysLogOperation.LOGIN.getValue());
        } else if ("error".equals(method)) {
            fdEventType = ResourceUtil.getString(
                    "sys-log:sysLogOper.eventType.error");
            fdGroup = SysLogGroup.OPERATION.getValue();
        } else if ("logout".equals(method)) {
            fdEventType = ResourceUtil.getString(
                    "sys-log:sysLogOper.eventType.logout");
            oper.getFdOperation().add(SysLogOperation.LOGOUT.getValue());
        }
        oper.setFdGroup(fdGroup);
        oper.setFdEventType(fdEventType);
        buildByRequest(request, oper);
        // buildByRequest has just copied the "method" request parameter into fdParaMethod; this
        // overwrites it with the method name passed in.
        oper.setFdParaMethod(method);

        // Without a user object, the grade and audit status come from the login name alone, and
        // the operator name and id stay unset.
        if (user != null) {
            buildByUser(user, oper, null);
        } else {
            int userType = TripartiteAdminUtil.getUserType(loginName);
            oper.setFdUserGrade(userType);
            oper.setFdOperLoginName(loginName);
            setOperFdStatus(oper, userType);
        }
        // Unlike initRequest, no SysLogOperConfig is stored and no URL parameters are captured
        // here.
        setThreadLocal(request, oper);
        return oper;
    }


    public static SysLogUserOperForm errorInfo(HttpServletRequest request,
            SysOrgPerson user) {
        // These wrappers pass a fixed method name. The String variants pass a login name with a
        // null user; the SysOrgPerson variants pass a user with a null login name.
        return initLogOper(request, "error", user, null);
    }

    public static SysLogUserOperForm errorInfo(HttpServletRequest request,
            String loginName) {
        return initLogOper(request, "error", null, loginName);
    }


    public static SysLogUserOperForm loginInfo(HttpServletRequest request,
            String loginName) {
        return initLogOper(request, "login", null, loginName);
    }

    public static SysLogUserOperForm loginInfo(HttpServletRequest request,
            SysOrgPerson user) {
        return initLogOper(request, "login", user, null);
    }

    public static SysLogUserOperForm logoutInfo(HttpServletRequest request,
            SysOrgPerson user) {
        return initLogOper(request, "logout", user, null);
    }

    /**
     * 请求初始化线程信息
     *
     * @param request
     * @param oper
     */
    private static void setThreadLocal(HttpServletRequest request,
            SysLogUserOperForm oper) {
        SysLogOperThreadLocal
                .setConvertContext(createLogConvertContext(request, oper));
        SysLogOperThreadLocal.setReqAction(getReqAction(request));
        SysLogOperThreadLocal.setOper(oper);
        SysLogOperThreadLocal.setNeedLog();
    }

    private static LogConvertContext createLogConvertContext(
            HttpServletRequest request, SysLogUserOperForm oper) {
        LogConvertContext logConvertContext = new LogConvertContext();
        // A request parameter fdModelName takes precedence over the record's model name;
        // isMechesUsedModelName later compares against this value.
        String fdModelName = request.getParameter("fdModelName");
        if (StringUtil.isNull(fdModelName)) {
            fdModelName = oper.getFdModelName();
        }
        logConvertContext.setMechesUsedModelName(fdModelName);
        if (logger.isInfoEnabled()) {
            logger.info("createLogConvertContext: "
                    + JSON.toJSONString(logConvertContext));
        }
        return logConvertContext;
    }

    private static SysLogUserOperForm create(HttpServletRequest request,
            String fdEventType, SysLogOperConfig operLogConfig) {
        // auditedStatus stays null when the config leaves isNeedAudit unset; buildByUser then
        // derives the status from the user's grade instead.
        Integer auditedStatus = null;
        if (operLogConfig.getIsNeedAudit() != null) {
            auditedStatus = operLogConfig.getIsNeedAudit()
                    ? LogConstant.LogStatus.WAIT_AUDITED.getVal()
                    : LogConstant.LogStatus.NO_NEED_AUDITED.getVal();
        }
        SysLogUserOperForm oper = new SysLogUserOperForm();
        oper.setFdEventType(fdEventType);
        if (StringUtils.isNotBlank(operLogConfig.getFdModel())) {
            Iterator iterator = modelMatchGroup.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, SysLogGroup> next = (Map.Entry<String, SysLogGroup>)iterator.next();
                // Substring match, e.g. a config model
                // "com.selnotix.kmss.sys.organization.model.SysOrgPerson" contains
                // "com.selnotix.kmss.sys.organization" and yields ORGANIZATION.
                if (operLogConfig.getFdModel().indexOf(next.getKey()) != -1) {
                    setLogGroup(next.getValue(), oper);
                }
            }
        }
        // If no prefix matched, the group falls back to OPERATION.
        if (StringUtils.isBlank(oper.getFdGroup())) {
            setLogGroup(SysLogGroup.OPERATION, oper);
        }
        buildByRequest(request, oper);
        // The operator is always the current user from UserUtil, not a user passed in.
        buildByUser(UserUtil.getUser(), oper, auditedStatus);
        return oper;
    }

    /**
     * 设置日志组类型，对于有它自己的日志组需要显示的模块需要调用此方法
     * @param sysLogGroup
     */
    public static void setLogGroup(SysLogGroup sysLogGroup) {
        SysLogUserOperForm oper = getOper();
        // A missing record or the empty placeholder form turns this into a no-op, so modules can
        // call it without checking whether logging is active.
        if (oper == null  || oper instanceof SysLogEmptyUserOperForm) {
            return;
        }
        setLogGroup(sysLogGroup, oper);
    }

    /**
     * 设置日志组分类
     * @param sysLogGroup
     */
    private static void setLogGroup(SysLogGroup sysLogGroup,
            SysLogUserOperForm sysLogUserOperVO) {
        if (sysLogGroup != null && sysLogUserOperVO != null) {
            sysLogUserOperVO.setFdGroup(sysLogGroup.getValue());
        }
    }

    private static void buildByRequest(HttpServletRequest request,
            SysLogUserOperForm userOperLogForm) {
        if (userOperLogForm != null && request != null) {
            try {
                // fdUrl holds the URL without the query. If requestURL throws, neither fdUrl nor
                // fdFullUrl is set.
                String url = RequestUtils.requestURL(request).toString();
                userOperLogForm.setFdUrl(url);
                String parasm = request.getQueryString();
                if (StringUtils.isNotBlank(parasm)) {
                    try {
                        // The query is URL-encoded as one string, e.g. "a=1&b=2" becomes
                        // "a%3D1%26b%3D2" after the '?'. If encoding fails, the full URL keeps
                        // just the base URL.
                        url = url + "?"
                                + URLEncoder.encode(parasm, "UTF-8");
                    } catch (Exception e) {
                        logger.warn("log url参数转换异常");
                    }
                }
                userOperLogForm.setFdFullUrl(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            userOperLogForm.setFdIp(request.getRemoteAddr());
            userOperLogForm.setFdMethod(request.getMethod());
            String method = request.getParameter("method");
            userOperLogForm.setFdParaMethod(method);
            // User agent and operating system come from UserAgentUtil, not from this request
            // object.
            userOperLogForm.setFdUserAgent(UserAgentUtil.getUserAgentStr());
            userOperLogForm.setFdEquipment(UserAgentUtil.getOperatingSystem());
            if ("2".equals("2")) {
                userOperLogForm.setFdReferer(request.getHeader("referer"));
                userOperLogForm.setFdServiceIp(getLocalIp());
            }
        }
    }

    private static String getLocalIp() {
        try {
            // The jgroups.bind_addr system property wins. Otherwise the remoting address is used,
            // with everything from '%' onward replaced by "]", e.g. "[fe80::1%eth0]" becomes
            // "[fe80::1]". Any exception yields null.
            String address = System.getProperty("jgroups.bind_addr");
            if (StringUtil.isNull(address)) {
                address = RemotingHelper.getLocalAddress();
                int index = address.indexOf('%');
                if (index > 0) {
                    address = address.substring(0, index) + "]";
                }
            }
            return address;
        } catch (Exception e) {
            return null;
        }
    }

    private static void buildByUser(SysOrgPerson user,
            SysLogUserOperForm userOperLogForm, Integer auditedStatus) {
        if (userOperLogForm != null) {
            // user is dereferenced without a check, so callers must pass a non-null user.
            int userType = TripartiteAdminUtil
                    .getUserType(user.getFdLoginName());
            userOperLogForm.setFdUserGrade(userType);
            userOperLogForm.setFdOperator(user.getFdName());
            userOperLogForm.setFdOperatorId(user.getFdId());
            userOperLogForm.setFdOperLoginName(user.getFdLoginName());
            // A status from the config takes precedence over the one derived from the user grade.
            if (auditedStatus == null) {
                setOperFdStatus(userOperLogForm, userType);
            }else {
                userOperLogForm.setFdStatus(auditedStatus);
            }
        }
    }

    private static void setOperFdStatus(SysLogUserOperForm oper,
            int userType) {
        // Grades 0, 1, 2, 4 and 8 mark the record WAIT_AUDITED; any other grade, e.g. 3, marks it
        // NO_NEED_AUDITED.
        switch (userType) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 8:
                oper.setFdStatus(LogConstant.LogStatus.WAIT_AUDITED.getVal());
                break;
            default:
                oper.setFdStatus(
                        LogConstant.LogStatus.NO_NEED_AUDITED.getVal());
                break;
        }
    }

    /**
     * 设置是否执行成功
     *
     * @param request
     * @param response
     */
    public static void checkSuccess(HttpServletRequest request,
            HttpServletResponse response) {
        // An outcome already set, e.g. by setOperSuccess, is kept, so an explicit result is not
        // overwritten by the response status.
        if (getOper().getFdSuccess() != null) {
            return;
        }
        boolean hasError = false;
        KmssMessages messages = KmssReturnPage.getInstance(request)
                .getMessages();

        if (messages != null) {
            hasError = messages.hasError();
            if (hasError) {
                List<KmssMessage> msgs = messages.getMessages();
                if (!ArrayUtil.isEmpty(msgs)) {
                    // Only the first message's throwable is recorded, as the error message text.
                    logErrorMessage(
                            StringUtil.getStackTrace(msgs.get(0).getThrowable()));
                }
            }
        }

        Integer status = checkSuccessStatus(request, response, hasError);
        getOper().setFdSuccess(status);
        return;
    }

    /**
     * 判断成功状态
     *
     * @param request
     * @param response
     * @param hasError
     * @return
     */
    private static Integer checkSuccessStatus(HttpServletRequest request,
            HttpServletResponse response, boolean hasError) {
        // Error messages win over the HTTP status, so a 200 response with errors still counts as
        // FAIL.
        if (hasError) {
            return LogConstant.LogSuccess.FAIL.getVal();
        }

        int resStatus = response.getStatus();
        // Classifies by the hundreds digit, e.g. 204/100 = 2 gives SUCCESS, 403 gives
        // NON_PRIVILEGED and 404 gives FAIL.
        int statusStart = resStatus / 100;
        switch (statusStart) {
            case 2:
                return LogConstant.LogSuccess.SUCCESS.getVal();
            case 3:
                // A 302 whose Location equals the context URL plus "/login.jsp" counts as a
                // redirect to login, so NON_PRIVILEGED. Other redirects, or a login path that
                // could not be built, count as SUCCESS.
                if (resStatus == 302) {
                    String loginPath = null;
                    try {
                        loginPath = RequestUtils.absoluteURL(request, "")
                                .toString();
                        loginPath += "/login.jsp";
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    String location = response.getHeader("Location");
                    if (loginPath != null && loginPath.equals(location)) {
                        return LogConstant.LogSuccess.NON_PRIVILEGED.getVal();
                    } else {
                        return LogConstant.LogSuccess.SUCCESS.getVal();
                    }
                } else {
                    return LogConstant.LogSuccess.SUCCESS.getVal();
                }
            case 4:
                if (resStatus == 403) {
                    return LogConstant.LogSuccess.NON_PRIVILEGED.getVal();
                }
                return LogConstant.LogSuccess.FAIL.getVal();
            case 5:
                return LogConstant.LogSuccess.FAIL.getVal();
            // 1xx and any other range count as FAIL.
            default:
                return LogConstant.LogSuccess.FAIL.getVal();
        }
    }

    public static void urlParam(HttpServletRequest request,
            SysLogOperConfig config) {
        Map<String, String[]> parameterMap = request.getParameterMap();

        // All request parameters are copied only when the config's log points include
        // Base_UrlParam; saveExtraParameter runs either way.
        if (checkLogPoint(config, "Base_UrlParam")) {
            saveUrlParam(parameterMap);
        }
        ParseOperContentUtil.saveExtraParameter(parameterMap, getParam());
    }

    private static void saveUrlParam(Map<String, String[]> parameterMap) {
        if (parameterMap == null) {
            return;
        }
        Set<String> keySet = parameterMap.keySet();
        Map<String, Object> params = getParam();
        for (String key : keySet) {
            String[] valArr = parameterMap.get(key);
            // Multiple values are joined with ';', e.g. id=["a","b"] is stored as "a;b". For the
            // empty placeholder form, getParam returns a fresh map, so nothing is kept.
            String val = Joiner.on(";").join(Arrays.asList(valArr));
            params.put(key, val);
        }
        ParseOperContentUtil.clearExtraParameter(params);
    }

    public static boolean checkLogPoint(SysLogOperConfig config,
            String logPoint) {
        // config must be non-null. The match is exact and case-insensitive within the ';' list,
        // e.g. "Service_Add;Base_UrlParam" matches "base_urlparam". Entries are not trimmed, so
        // "a; b" holds " b".
        String fdLogPoint = config.getFdLogPoint();
        if (fdLogPoint != null && logPoint != null) {
            String[] fdLogPointArr = fdLogPoint.toLowerCase().split(";");
            List logPointList = Arrays.asList(fdLogPointArr);
            if (logPointList.contains(logPoint.toLowerCase())) {
                return true;
            }
        }
        return false;

    }

    public static void logMessage(String message) {
        logMessages(message, "info");
    }

    public static void logErrorMessage(String message) {
        logMessages(message, "error");
    }

    private static void logMessages(String message, String type) {
        if (!SysLogOperThreadLocal.isNeedLog()) {
            return;
        }
        // Each call passes a new single-entry map keyed by "info" or "error" to the record.
        Map<String, Object> map = new HashMap<>();
        map.put(type, message);
        getOper().setFdOperMessage(map);
    }

    /**
     * 线程对象转换成添加类型，开启转换
     *
     * @param modelName
     */
    public static void logAdd(String modelName) throws Exception {
        // Switches the thread's conversion context to add mode and enables conversion;
        // setConvertOver resets it, so the two calls bracket the conversion.
        if (allowLogOper("Service_Add", modelName)) {
            SysLogOperThreadLocal.getConvertContext().setToAdd();
            SysLogOperThreadLocal.getConvertContext().setConvertAllow(true);
        }
    }

    /**
     * 转换成更新类型，开始转换
     *
     * @param modelName
     */
    public static void logUpdate(String modelName) {
        if (allowLogOper("Service_Update", modelName)) {
            SysLogOperThreadLocal.getConvertContext().setToUpdate();
            SysLogOperThreadLocal.getConvertContext().setConvertAllow(true);
        }
    }

    /**
     * 停止转换
     */
    public static void setConvertOver() {
        // An empty type together with convertAllow false ends conversion, whatever mode was
        // active.
        SysLogOperThreadLocal.getConvertContext().setConvertType("");
        SysLogOperThreadLocal.getConvertContext().setConvertAllow(false);
    }

    /**
     * 对象转换成删除类型
     *
     * @param model
     * @throws Exception
     */
    public static void logDelete(IBaseModel model) throws Exception {
        logDelete(model, null);
    }

    /**
     * 对象转换成删除类型
     *
     * @param model
     * @param displayName
     * @throws Exception
     */
    public static void logDelete(IBaseModel model, String displayName)
            throws Exception {
        // A delete is recorded under either the Service_Delete or the Service_DeleteAll log point.
        if (model != null
                && (
                allowLogOper("Service_Delete", model.getClass().getName())
                        || allowLogOper("Service_DeleteAll",
                        model.getClass().getName()))) {
            UserOperContentHelper.putDelete(model);
        }
    }

    public static void logDeleteAll(List list, String modelName) {
        if (allowLogOper("Service_DeleteAll", modelName)) {
            // Only the first element is checked for IBaseModel before the whole list is handed on.
            if (!ArrayUtil.isEmpty(list)
                    && (list.get(0) instanceof IBaseModel)) {
                UserOperContentHelper.putDeletes(list);
            }
        }
    }

    public static void logFind(IBaseModel model) {
        if (model != null && allowLogOper("Action_Find",
                model.getClass().getName())) {
            UserOperContentHelper.putFind(model);
        }
    }

    public static void logFindAll(List list, String modelName) {
        if (allowLogOper("Action_FindAll", modelName)) {
            if (!ArrayUtil.isEmpty(list)) {
                UserOperContentHelper.putFinds(list);
            }
        }
    }

    public static boolean allowLogOper(String modelName) {
        return allowLogOper(null, modelName);
    }

    /**
     * A null logPoint skips the log-point check, so the one-argument overload checks only the
     * config, the record, the need-log flag and the model filter.
     */
    public static boolean allowLogOper(String logPoint, String modelName) {
        SysLogOperConfig config = SysLogOperThreadLocal.getConfig();
        SysLogUserOperForm oper = getOper();
        if (config == null || config.getFdLogPoint() == null || oper == null) {
            return false;
        }
        if (!SysLogOperThreadLocal.isNeedLog()) {
            return false;
        }
        if (logPoint != null && !checkLogPoint(config, logPoint)) {
            return false;
        }
        if (!SysLogOperXml.checkModel(modelName)) {
            return false;
        }
        return true;
    }

    private static void setModelNameAndModelDesc(String modelName,
            String modelDesc, SysLogUserOperForm oper) {
        // A null oper falls back to the thread's record; the empty placeholder form is left
        // untouched.
        if (oper == null) {
            oper = getOper();
        }
        if (oper instanceof SysLogEmptyUserOperForm) {
            return;
        }
        oper.setFdModelName(modelName);
        // An explicit description wins. Otherwise the dictionary message key is used, or else the
        // simple class name with a lowercased first letter, e.g. "a.b.SysOrgPerson" gives
        // "sysOrgPerson", resolved through ResourceUtil.
        if (modelDesc != null) {
            oper.setFdModelDesc(modelDesc);
        } else if (StringUtil.isNotNull(modelName)) {
            String messageKey = null;
            SysDictModel dict = ParseObjUtil.getModelDict(modelName);
            if (dict != null) {
                messageKey = dict.getMessageKey();
            }
            if (messageKey == null) {
                messageKey = modelName.substring(modelName.lastIndexOf(".") + 1);
                messageKey = messageKey.substring(0, 1).toLowerCase()
                        + messageKey.substring(1);
            }
            messageKey = ResourceUtil.getString(messageKey);

            oper.setFdModelDesc(messageKey);
        }
    }

    public static void setModelNameAndModelDesc(String modelName, String modelDesc) {
        setModelNameAndModelDesc(modelName, modelDesc, null);
    }

    public static void setModelNameAndModelDesc(String modelName) {
        setModelNameAndModelDesc(modelName, null, null);
    }

    private static void setModelNameAndModelDesc(String modelName, SysLogUserOperForm oper) {
        setModelNameAndModelDesc(modelName, null, oper);
    }

    public static String getModelName() {
        SysLogUserOperForm oper = getOper();
        if (oper instanceof SysLogEmptyUserOperForm) {
            return null;
        }
        return oper.getFdModelName();
    }

    public static String getModelDesc() {
        SysLogUserOperForm oper = getOper();
        if (oper instanceof SysLogEmptyUserOperForm) {
            return null;
        }
        return oper.getFdModelDesc();
    }

    public static String getModelNameByAction(String fdAction) {
        // "*" means use the action stored for this thread. The action path is used as a Spring
        // bean name.
        if ("*".equals(fdAction)) {
            fdAction = getReqAction();
        }
        try {
            BaseAction bean = ((BaseAction) SpringBeanUtil.getBean(fdAction));
            if (bean == null) {
                return null;
            }
            Class<?> formClass = bean.getFormClass();
            if (formClass == null) {
                return null;
            }
            // The form class is instantiated reflectively and must implement IExtendForm.
            // getModelClass is then invoked on a second fresh instance, and any failure yields
            // null with a debug log.
            if (!(formClass.newInstance() instanceof IExtendForm)) {
                return null;
            }
            Method mtd = formClass.getMethod("getModelClass");
            Class modelClass = (Class) mtd
                    .invoke(bean.getFormClass().newInstance());
            if (modelClass == null) {
                return null;
            }
            return modelClass.getName();
        } catch (NoSuchMethodException e) {
            logger.debug("读取modelName失败,from action：" + fdAction, e);
            return null;
        } catch (Exception e) {
            logger.debug("读取modelName失败,from action：" + fdAction, e);
            return null;
        }
    }

    public static void setEventType(String logEventType) {
        if (getOper() != null) {
            getOper().setFdEventType(logEventType);
        }
    }

    public static void appendEventType(String logEventType) {
        SysLogUserOperForm oper = getOper();
        if (oper != null) {
            String fdEventType = oper.getFdEventType();
            if (fdEventType == null) {
                oper.setFdEventType(logEventType);
            } else {
                // Values are concatenated with no separator, e.g. "Edit" plus "(draft)" gives
                // "Edit(draft)".
                oper.setFdEventType(fdEventType + logEventType);
            }
        }
    }


    public static String getEventType() {
        if (getOper() instanceof SysLogEmptyUserOperForm) {
            return null;
        }
        return getOper().getFdEventType();
    }

    public static Map<String, Object> getParam() {
        // The placeholder form gets a new map on every call, so writes made through it are
        // discarded.
        if (getOper() instanceof SysLogEmptyUserOperForm) {
            return new HashMap<>();
        }
        return getOper().getFdOperParam();
    }

    public static void setOperSuccess(boolean isSuccess) {
        // 如果日志功能未开启，则不统计相关信息
        if (!isLogEnabled()) {
            return;
        }
        SysLogUserOperForm oper = getOper();
        if (oper instanceof SysLogEmptyUserOperForm) {
            return;
        }
        Integer status = LogConstant.LogSuccess.FAIL.getVal();
        if (isSuccess) {
            status = LogConstant.LogSuccess.SUCCESS.getVal();
        }
        oper.setFdSuccess(status);
    }

    public static void saveLog() {
        saveLog(false);
    }

    public static void saveLog(boolean isRealtime) {
        if (!isLogEnabled()) {
            return;
        }
        if (getOper() instanceof SysLogEmptyUserOperForm) {
            return;
        }
        // The saved flag limits storage to one call per thread record, even if saveLog is reached
        // from several places.
        if (SysLogOperThreadLocal.isSavedLog()) {
            return;
        }

        // Content is written to the debug log only when both DEBUG_MODE and debug logging are on.
        if (SysLogConfig.DEBUG_MODE && logger.isDebugEnabled()) {
            logger.debug(getOper().getFdOperContent());
        }
        getSysLogUserOperService().addOpLog(getOper(), isRealtime);
        SysLogOperThreadLocal.setSaved();
    }

    public static boolean isLogEnabled() {
        // The store pattern is read on every call; only LOCAL_FILE or MQ enables logging, and a
        // missing or other value disables it.
        String store = ResourceUtil
                .getKmssConfigString("kmss.oper.log.store.pattern");
        if (LogConstant.LogStorePattern.LOCAL_FILE.getVal().equals(store)) {
            return true;
        }
        if (LogConstant.LogStorePattern.MQ.getVal().equals(store)) {
            return true;
        }
        return false;
    }

    private static String getReqAction(HttpServletRequest request) {
        // The action is the request URL with the string from RequestUtils.absoluteURL(request, "")
        // removed. If that fails, the full URL is kept and an error is logged.
        String action = request.getRequestURL().toString();
        try {
            action = action.replace(RequestUtils.absoluteURL(request, "").toString(), "");
        } catch (MalformedURLException e) {
            logger.error("从request中获取action路径错误：", e);
        }
        return action;

    }

    public static String getReqAction() {
        // The placeholder form yields an empty string rather than the stored action.
        if (getOper() instanceof SysLogEmptyUserOperForm) {
            return "";
        }
        return SysLogOperThreadLocal.getReqAction();
    }

    public static SysLogUserOperForm getOper() {
        return SysLogOperThreadLocal.getOper();
    }

    public static boolean hasLogContext() {
        if (SysLogOperThreadLocal.getConvertContext() != null) {
            return true;
        }
        return false;
    }

    public static boolean isMechesUsedModelName(String fdModelName) {
        if (!hasLogContext()) {
            return false;
        }
        // Compares the convert context's model name, which comes from the request's fdModelName or
        // the record, with the argument; a mismatch is logged as a warning.
        String mechesUsedModelName = SysLogOperThreadLocal.getConvertContext()
                .getMechesUsedModelName();
        if (mechesUsedModelName != null && mechesUsedModelName.equals(fdModelName)) {
            return true;
        }
        if (logger.isWarnEnabled()) {
            logger.warn("request[fdModelName]=" + mechesUsedModelName + ", not equals "
                    + fdModelName);
        }
        return false;
    }

    /**
     * List对象，放入记录日志的map中
     *
     * @param list
     * @return
     */
    public static Map<String, Object> createMapFromList(List list) {
        return ParseObjUtil.formatList(list);
    }

    /**
     * 单个对象放入Map中，用于日志信息保存
     *
     * @param model
     * @return
     */
    public static Map<String, Object> createMapFromModel(IBaseModel model) {
        return ParseObjUtil.formatModel(model);
    }

    public static Map<String, Object> createMapFromIdName(
            ConvertorContext ctx,
            String sName,
            String tName,
            String id,
            String modelName) {
        // The display name is read from the source object at the property path derived by
        // replaceIdToName, e.g. "docCreator.fdId" becomes "docCreator.fdName" for sName "fdId" and
        // tName "fdName". A blank id or a failed read returns null.
        if (StringUtil.isNull(id)) {
            return null;
        }
        String nameProperty = replaceIdToName(sName, tName, ctx.getSPropertyName());
        if (StringUtil.isNull(nameProperty)) {
            return null;
        }
        try {
            String name = (String) PropertyUtils.getProperty(ctx.getSObject(),
                    nameProperty);
            return createMap(id, name, modelName);
        } catch (Exception e) {
            logger.warn("未获取到日志记录所需的name:" + nameProperty, e);
        }

        return null;

    }

    public static Map<String, Object> createMapFromIdNames(ConvertorContext ctx, String sName,
            String tName,
            String[] idArr,
            String splitStr,
            String modelName) {
        if (idArr == null || idArr.length < 1) {
            return null;
        }
        String nameProperty = replaceIdToName(sName, tName, ctx.getSPropertyName());
        if (StringUtil.isNull(nameProperty)) {
            return null;
        }
        try {
            String names = (String) PropertyUtils.getProperty(ctx.getSObject(),
                    nameProperty);
            if (names == null || names.trim().equals("")) {
                logger.warn("未获取到日志记录所需的names:" + nameProperty);
                return createMap(Arrays.asList(idArr), new ArrayList<>(idArr.length), modelName);
            }
            // splitStr goes inside a regex character class, so each of its characters is a
            // separator, e.g. ";" splits "A ; B" into ["A","B"]. Blank names give an empty name
            // list alongside the ids.
            String[] nameArr = names.split("\\s*[" + splitStr + "]\\s*");
            return createMap(Arrays.asList(idArr), Arrays.asList(nameArr), modelName);
        } catch (Exception e) {
            logger.warn("未获取到日志记录所需的names:" + nameProperty, e);
        }
        return null;

    }

    private static Map<String, Object> createMap(Object id, Object displayName,
            String modelName) {
        // Null values become empty strings, so the map always has fdId, displayName and modelName
        // entries.
        if (id == null) {
            id = "";
        }
        if (displayName == null) {
            displayName = "";
        }
        if (modelName == null) {
            modelName = "";
        }
        Map<String, Object> newmap = new HashMap<>();
        newmap.put("fdId", id);
        newmap.put("displayName", displayName);
        newmap.put("modelName", modelName);
        return newmap;
    }

    private static String replaceIdToName(String id, String name, String idProperty) {
        if (idProperty == null || id == null || name == null) {
            return null;
        }
        // Only the last occurrence is replaced, e.g. "fdParent.fdId" with id "fdId" and name
        // "fdName" splits into "fdParent." and "fdId", giving "fdParent.fdName". If id is absent,
        // null is returned.
        int lastIndex = idProperty.lastIndexOf(id);

        if (lastIndex == -1) {
            return null;
        }

        String prefix = idProperty.substring(0, lastIndex);

        String postfix = idProperty.substring(lastIndex);

        String replaced = postfix.replace(id, name);

        return prefix + replaced;
    }

    public static void putSimple(IUserOper userOper, String logType, String propertyName,
            Object oldObj, Object newObj) {
        // The log type must agree with the concrete class; add records only the new value, update
        // records old and new, and a mismatched pair does nothing.
        if ("add".equals(logType) && (userOper instanceof UserAddOper)) {
            UserAddOper currentAddOper = (UserAddOper) userOper;
            currentAddOper.putSimple(propertyName, newObj);
        } else if ("update".equals(logType) && (userOper instanceof UserUpdateOper)) {
            UserUpdateOper currentUpdateOper = (UserUpdateOper) userOper;
            currentUpdateOper.putSimple(propertyName, oldObj, newObj);
        }
    }

    public static SysLogOperConfig getConfig() {
        return SysLogOperThreadLocal.getConfig();
    }

    /**
     * 设置记录raw参数的白名单，元素格式为 key@i18nkey
     * @param keyList
     */
    public static void setBaseParamWhiteList(List<String> keyList) {
        // Entries are joined with ';' and stored under "_show_params" in the record's parameters,
        // replacing any earlier value.
        if (ArrayUtil.isEmpty(keyList)) {
            return;
        }
        Map<String, String> parameterMap = new HashMap<>();
        String showParams = Joiner.on(";").join(keyList);
        parameterMap.put("_show_params", showParams);
        getParam().putAll(parameterMap);
    }

    /**
     * 设置记录raw参数的白名单，元素格式为 key@i18nkey
     * @param keyMap 存放方式Map<key:字段名,value:国际化key>
     */
    public static void setBaseParamWhiteMap(Map<String, String> keyMap) {
        if (keyMap == null || keyMap.size() < 1) {
            return;
        }
        List<String> keyList = new ArrayList<>();
        Set<String> keySet = keyMap.keySet();
        // Each entry becomes "field@messageKey", in the map's iteration order.
        for (String key:keySet){
            String messageKey = keyMap.get(key);
            keyList.add(key + "@" + messageKey);
        }
        setBaseParamWhiteList(keyList);
    }

    /**
     * Cache for getSysLogUserOperService, shared by all threads.
     */
    private static ISysLogUserOperService sysLogUserOperService;
}
