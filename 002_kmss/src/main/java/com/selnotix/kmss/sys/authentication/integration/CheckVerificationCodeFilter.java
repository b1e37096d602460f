/*
 * Servlet filter that, when PasswordSecurityConfig enables verification codes, checks the code on
 * the form and REST login endpoints before the chain runs; the login page, other paths and mobile
 * clients pass straight through. Failed logins are counted per username in hourly buckets in a
 * static map shared by every instance. Reaching VERIFY_TIMES for a user, or VERIFY_FORCE distinct
 * failing usernames in the current hour, makes the code mandatory through the session flag
 * need_validation_code. Reaching VERIFY_FORCE can also notify administrators, at most once an hour
 * per filter instance.
 */
package com.selnotix.kmss.sys.authentication.integration;

import com.selnotix.kmss.sys.authentication.exception.KmssLoginAuthenticationException;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.LoginConfig;
import com.selnotix.kmss.sys.log.model.SysLogOnlineNotifyConfig;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.transaction.TransactionStatus;

public class CheckVerificationCodeFilter implements Filter {

    private static final Logger logger = LoggerFactory.getLogger(CheckVerificationCodeFilter.class);

    /**
     * Used to restart authentication after a failed code on the form login endpoint;
     * restAuthenticationEntryPoint plays the same role for the REST endpoint.
     */
    private AuthenticationEntryPoint authenticationEntryPoint;

    private AuthenticationEntryPoint restAuthenticationEntryPoint;

    private static final int TYPE_LOGINING = 1;

    private static final int TYPE_FORM_AUTHING = 2;

    private static final int TYPE_REST_AUTHING = 3;

    /**
     * Time in milliseconds of the last administrator alert; read and written only inside
     * needNotify's lock.
     */
    private long lastLogTime = 0;

    private ISysNotifyMainCoreService sysNotifyMainCoreService;
    private ISysOrgCoreService sysOrgCoreService;

    /**
     * Cap on distinct usernames kept per hourly bucket, never below 200; e.g. VERIFY_FORCE 50
     * gives 200 and 500 gives 500.
     */
    private int getMAX_SIZE() {
        return Math.max(200, LoginConfig.getVERIFY_FORCE());
    }

    private int getPathType(HttpServletRequest request) {
        String uri = request.getRequestURI();
        // Path parameters after ';' are cut off so a URI such as /login.jsp;jsessionid=... still
        // matches.
        int pathParamIndex = uri.indexOf(';');
        if (pathParamIndex > 0) {
            uri = uri.substring(0, pathParamIndex);
        }

        if (uri.equals(request.getContextPath() + "/j_acegi_security_check")) {
            return TYPE_FORM_AUTHING;
        } else if (uri.equals(request.getContextPath() + "/login")) {
            return TYPE_REST_AUTHING;
        } else if (uri.equals(request.getContextPath() + "/login.jsp")) {
            return TYPE_LOGINING;
        }
        // 0 marks a request unrelated to login.
        return 0;
    }

    private boolean checkClientIsPdaApp(HttpServletRequest request) {
        // Falls back to a request parameter of the same name when the header is absent; the match
        // on the client marker ignores case.
        String clientInfo = request.getHeader("User-Agent");
        if (StringUtil.isNull(clientInfo)) {
            clientInfo = request.getParameter("User-Agent");
        }
        if (StringUtil.isNotNull(clientInfo) && clientInfo.toLowerCase().indexOf("ekp-i") > -1) {
            return true;
        }
        return false;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        // 根据验证码功能的启用状态来确定是否启用
        if ("true".equals(PasswordSecurityConfig.newInstance().getKmssVerifycodeEnabled())) {
            //登录验证标识
            int pathType = getPathType(request);
            //是否强制输入验证码
            boolean forceInput = forceInputVerifyCode();

            // Branches that only pass through still set the session flag when the code is forced,
            // so later requests in this session see that a code is required.
            if (pathType == 0) {
                // 非登录相关请求直接放行
                if (forceInput) {
                    request.getSession().setAttribute("need_validation_code", "yes");
                }
                chain.doFilter(request, response);
            } else if (checkClientIsPdaApp(request)) { // 移动客户端请求不校验验证码
                if (forceInput) {
                    request.getSession().setAttribute("need_validation_code", "yes");
                }
                chain.doFilter(request, response);
            } else if (pathType == TYPE_LOGINING) { // 页面上显示验证码文本框
                if (forceInput) {
                    request.getSession().setAttribute("need_validation_code", "yes");
                }
                chain.doFilter(request, response);
            } else if (checkVerifyCode(request, forceInput)) { //验证码验证成功
                chain.doFilter(request, response);
                Authentication auth = SecurityContextHolder.getContext().getAuthentication();
                if (auth != null && auth.getName() != null) {
                    Object obj = auth.getPrincipal();
                    if (obj instanceof KMSSUser && !((KMSSUser) obj).isAnonymous()) {
                        onAuthenticationSucceed(request);
                        return;
                    }
                }
                // No authenticated user: a missing stored exception counts as success, a
                // BadCredentialsException counts as a failure, and any other exception leaves the
                // counts untouched.
                Exception e = (Exception) request.getSession().getAttribute("SPRING_SECURITY_LAST_EXCEPTION");
                if (e == null) {
                    onAuthenticationSucceed(request);
                } else if (e instanceof BadCredentialsException) {
                    onAuthenticationError(request);
                }
            } else { //验证码验证失败
                // Code missing or wrong: the chain is not run and the code stays mandatory for
                // this session.
                request.getSession().setAttribute("need_validation_code", "yes");
                sendStartAuthentication(request, response, chain, pathType);
            }
        } else { // 在验证码功能未启用时,移除session中需要验证码的标识
            request.getSession().removeAttribute("need_validation_code");
            chain.doFilter(request, response);
        }
    }

    protected void sendStartAuthentication(HttpServletRequest request, HttpServletResponse response,
                                           FilterChain chain, int pathType) throws ServletException,
            IOException {
        // Records the code failure in the session as the last login exception together with the
        // submitted username, drops the used code and clears the security context before handing
        // over to the entry point matching the path type.
        String loginErrorMsg = ResourceUtil.getString(request.getSession(), "message.logincode");
        AuthenticationException authException = new KmssLoginAuthenticationException(loginErrorMsg,
                "error.auth.loginCode");

        // 登录失败后
        request.getSession().setAttribute("SPRING_SECURITY_LAST_EXCEPTION", authException);
        request.getSession().setAttribute("SPRING_SECURITY_LAST_USERNAME", obtainUsername(request));
        request.getSession().setAttribute("VALIDATION_CODE", null);
        SecurityContextHolder.getContext().setAuthentication(null);
        if (pathType == TYPE_FORM_AUTHING) {
            String loginPath = "/login.jsp";
            // Requests that MobileUtil identifies as mobile are forwarded to the PDA login page.
            if (MobileUtil.isMobile(request)) {
                loginPath = "/third/pda/login.jsp";
            }
            request.getRequestDispatcher(loginPath).forward(request, response);
            authenticationEntryPoint.commence(request, response, authException);
        } else if (pathType == TYPE_REST_AUTHING) {
            restAuthenticationEntryPoint.commence(request, response, authException);
        }
    }

    private void onAuthenticationSucceed(HttpServletRequest request) {
        String username = obtainUsername(request);
        // A successful login wipes the user's failures from the current and previous hour and
        // switches the code requirement off for this session.
        removeErrorTimes(username);
        request.getSession().setAttribute("need_validation_code", "no");
        request.getSession().setAttribute("VALIDATION_CODE", null);
    }

    /**
     * A blank username is not counted; the flag turns on once the combined count reaches
     * VERIFY_TIMES, e.g. on the third failure when it is 3.
     */
    private void onAuthenticationError(HttpServletRequest request) {
        String username = obtainUsername(request);
        if (StringUtil.isNotNull(username)) {
            addErrorTimes(username);
        }

        if (getErrorTimes(username) >= LoginConfig.getVERIFY_TIMES()) {
            request.getSession().setAttribute("need_validation_code", "yes");
        } else {
            request.getSession().setAttribute("need_validation_code", "no");
        }
        // Each stored code serves one attempt only, whatever the outcome.
        request.getSession().setAttribute("VALIDATION_CODE", null);
    }

    private String obtainUsername(HttpServletRequest request) {
        return request.getParameter("j_username");
    }

    /**
     * Epoch hour (milliseconds divided by 3,600,000) mapped to per-username failure counts;
     * addHourMap keeps only the current and previous hour.
     */
    private static Map<Long, Map<String, Integer>> userLoginErrorTimes = new ConcurrentHashMap<Long, Map<String, Integer>>();

    /**
     * 验证码验证
     *
     * @param request
     * @param forceInput
     * @return
     * @throws AuthenticationException
     */
    private boolean checkVerifyCode(HttpServletRequest request,
                                    boolean forceInput) throws AuthenticationException {
        String username = obtainUsername(request);
        // No code is needed while it is not forced and the user has fewer than VERIFY_TIMES
        // failures; e.g. with VERIFY_TIMES 3, two failures pass and a third requires the code.
        if (forceInput == false && getErrorTimes(username) < LoginConfig.getVERIFY_TIMES()) {
            return true;
        }
        String VCODE = (String) request.getSession().getAttribute("VALIDATION_CODE");
        // A session with no issued code always fails; otherwise the submitted j_validation_code
        // must match ignoring case.
        if (VCODE == null) {
            return false;
        }
        String verifycode = request.getParameter("j_validation_code");
        return VCODE.equalsIgnoreCase(verifycode);
    }

    /**
     * 强制输入登录验证码
     *
     * @return
     */
    private boolean forceInputVerifyCode() {
        // 设置为0次，则不限制，直接强制输入验证码
        if (LoginConfig.getVERIFY_TIMES() == 0) {
            return true;
        }
        // Forcing also starts once the current hour's bucket holds VERIFY_FORCE distinct
        // usernames, affecting every user until the hour changes.
        long hour = System.currentTimeMillis() / (60 * 60 * 1000);
        Map<String, Integer> map = userLoginErrorTimes.get(hour);
        if (map != null) {
            if (map.size() >= LoginConfig.getVERIFY_FORCE()) {
                return true;
            }
        }
        return false;
    }

    private int getErrorTimes(String username) {
        long hour = System.currentTimeMillis() / (60 * 60 * 1000);
        // Adds the current and previous hour, so a failure counts for one to two hours depending
        // on when in the hour it happened.
        return getErrorTimes(username, Long.valueOf(hour)) + getErrorTimes(username, Long.valueOf(hour - 1));
    }

    private int getErrorTimes(String username, Long hour) {
        Map<String, Integer> map = userLoginErrorTimes.get(hour);
        if (map == null) {
            return 0;
        }
        // A full bucket reports the cap for every username, including null, so the code becomes
        // required for any user as long as VERIFY_TIMES does not exceed the cap.
        if (map.size() >= getMAX_SIZE()) {
            return getMAX_SIZE();
        }
        Integer times = username == null ? null : map.get(username);
        return times == null ? 0 : times.intValue();
    }

    private void removeErrorTimes(String username) {
        // Clears both buckets read by getErrorTimes so no earlier failure survives a successful
        // login.
        long hour = System.currentTimeMillis() / (60 * 60 * 1000);
        removeErrorTimes(username, Long.valueOf(hour));
        removeErrorTimes(username, Long.valueOf(hour - 1));
    }

    private void removeErrorTimes(String username, Long hour) {
        Map<String, Integer> map = userLoginErrorTimes.get(hour);
        if (map != null && username != null) {
            map.remove(username);
        }
    }

    private void addErrorTimes(String username) {
        long hour = System.currentTimeMillis() / (60 * 60 * 1000);
        Map<String, Integer> map = userLoginErrorTimes.get(hour);
        if (map == null) {
            map = addHourMap(hour);
        }
        // Existing entries always increment, even in a full bucket.
        Integer times = map.get(username);
        if (times == null) { // 未使用的用户名才放进来，防止垃圾数据太多
            if (map.size() < getMAX_SIZE()) {
                map.merge(username, 1, Integer::sum);
            }
            // Each new failing username rechecks the VERIFY_FORCE threshold; the alert runs on its
            // own thread so the login request does not wait for it.
            if (LoginConfig.getVERIFY_FORCE() > 0
                    && map.size() >= LoginConfig.getVERIFY_FORCE()
                    && needNotify()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendNotify();
                    }
                }).start();
            }
        } else {
            map.merge(username, 1, Integer::sum);
        }
    }

    private synchronized boolean needNotify() {
        long now = System.currentTimeMillis();
        // Returns true at most once per hour for this filter instance; synchronized so concurrent
        // failures cannot both pass the time check.
        if (now - lastLogTime > 60 * 60 * 1000) {
            lastLogTime = now;
            return true;
        } else {
            return false;
        }
    }

    private void sendNotify() {

        // The warning is always logged; the notification itself is sent only when the
        // online-notify config has both a type and target IDs, which are split on ';'.
        String title = "警告！疑似暴力密码破解攻击：一小时内超过" + LoginConfig.getVERIFY_FORCE() + "个用户使用了错误的用户名密码进行登录。";
        logger.warn(title);

        // A failure rolls back the transaction and is only logged, so the alert never affects
        // logins.
        TransactionStatus status = TransactionUtils.beginTransaction();

        try {
            SysLogOnlineNotifyConfig config = new SysLogOnlineNotifyConfig();

            if (StringUtil.isNotNull(config.getNotifyType()) && StringUtil.isNotNull(config.getNotifyTargetIds())) {

                NotifyContext notifyContext = sysNotifyMainCoreService.getContext("");
                notifyContext.setSubject(title);
                notifyContext.setNotifyType(config.getNotifyType());
                notifyContext.setNotifyTarget(sysOrgCoreService.findByPrimaryKeys(config.getNotifyTargetIds().split(
                        ";")));
                notifyContext.setLink("/sys/profile/index.jsp?defaultMenuUrl=%2Fsys%2Flog%2Fsys_log_login%2Findex.jsp#maintenance/log/");
                sysNotifyMainCoreService.send(null, notifyContext, null);
            }
            TransactionUtils.commit(status);
        } catch (Exception e) {
            TransactionUtils.rollback(status);
            logger.error("给管理员发送通知失败", e);
        }
    }

    /**
     * Synchronized and rechecking the map so concurrent first failures in a new hour share one
     * bucket; creating it also drops buckets older than the previous hour, e.g. hour 1000 keeps
     * 999 and removes 998.
     */
    private synchronized Map<String, Integer> addHourMap(long curHour) {
        Map<String, Integer> map = userLoginErrorTimes.get(curHour);
        if (map == null) {
            List<Long> hours = new ArrayList<Long>(userLoginErrorTimes.keySet());
            for (Long hour : hours) {
                if (curHour - hour > 1) {
                    userLoginErrorTimes.remove(hour);
                }
            }
            map = new ConcurrentHashMap<String, Integer>();
            userLoginErrorTimes.put(curHour, map);
            return map;
        }
        return map;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void destroy() {

    }

    public AuthenticationEntryPoint getAuthenticationEntryPoint() {
        return authenticationEntryPoint;
    }

    public void setAuthenticationEntryPoint(
            AuthenticationEntryPoint authenticationEntryPoint) {
        this.authenticationEntryPoint = authenticationEntryPoint;
    }

    public AuthenticationEntryPoint getRestAuthenticationEntryPoint() {
        return restAuthenticationEntryPoint;
    }

    public void setRestAuthenticationEntryPoint(
            AuthenticationEntryPoint restAuthenticationEntryPoint) {
        this.restAuthenticationEntryPoint = restAuthenticationEntryPoint;
    }

    public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
        this.sysNotifyMainCoreService = sysNotifyMainCoreService;
    }

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

}
