/*
 * Servlet filter base class that handles login form posts. When a request targets the
 * security-check URI, it runs the subclass's password check, logs the user in through the
 * auto-login helper, and then runs post-login steps that set the locale, decide whether a password
 * change is forced, and redirect. A failed check stores the last username and exception in the
 * session and lets the chain continue. A success sends a redirect and stops the chain. Subclasses
 * supply only validatePassword(username, password); the rest runs in the fixed order doFilter,
 * requiresAuthentication, validateRequest, successfulAuthentication.
 */
package com.selnotix.kmss.sys.authentication.interfaces;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.authentication.AutoLoginHelper;
import com.selnotix.kmss.sys.authentication.TempMultiCredentialAuthentication;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authorization.util.TripartiteAdminUtil;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.organization.util.PasswordUtil;
import com.selnotix.kmss.sys.profile.model.LoginConfig;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.security.web.savedrequest.DefaultSavedRequest;

public abstract class AbstractAuthenticationProcessingFilter implements
        Filter {
    
    private final static Logger logger = LoggerFactory.getLogger(AbstractAuthenticationProcessingFilter.class);

    /**
     * Performs the actual session login once a password has been accepted; it must be set before
     * doFilter runs, because it is used without a null check.
     */
    protected AutoLoginHelper autoLoginHelper;

    /**
     * Fallback path, prefixed with the context path, used when neither the request nor a saved
     * request gives a redirect target.
     */
    private String defaultTargetUrl = "/";

    public void setAutoLoginHelper(AutoLoginHelper autoLoginHelper) {
        this.autoLoginHelper = autoLoginHelper;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res,
            FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // Only posts to the security-check URI are handled here; every other request goes straight
        // down the chain.
        if (requiresAuthentication(request, response)) {
            HttpSession session = request.getSession();

            // A null username means the password check failed.
            String username = validateRequest(request);
            if (username != null) {
                try {
                    // A null result means no login took place; the request then falls through to
                    // the chain without any error being stored in the session.
                    String name = autoLoginHelper.doAutoLogin(
                            new TempMultiCredentialAuthentication(username,
                                    null), session);
                    if (name != null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuilder( "成功完成身份验证: '").append(name).append(
                                    "'").toString());
                        }
						// Marks the now logged-in user's verification as LOCAL before the
						// post-login steps read that user.
						UserUtil.getKMSSUser().setFdVerification("LOCAL");
                        successfulAuthentication(request, response);
                    	// Returning here skips chain.doFilter, because successfulAuthentication
                    	// has already redirected or found the response committed.
                    	return ;
                    }
                } catch (AuthenticationException e) {
                    // The session keys use Spring Security's names, so the login page can show the
                    // entered username and the failure message.
                    request.getSession().setAttribute(
                            "SPRING_SECURITY_LAST_USERNAME",
                            request.getParameter("j_username"));
                    request.getSession().setAttribute(
                            "SPRING_SECURITY_LAST_EXCEPTION",
                            e);
                }
            }else {
                // The exception message is the localized login.error.password text, looked up for
                // the session's language.
                BadCredentialsException authException = new BadCredentialsException(
                        ResourceUtil.getString(request.getSession(),
                                "login.error.password"));
                request.getSession().setAttribute(
                        "SPRING_SECURITY_LAST_USERNAME",
                        request.getParameter("j_username"));
                request.getSession().setAttribute(
                        "SPRING_SECURITY_LAST_EXCEPTION",
                        authException);

            }
            
        }

        // Reached on every path except a successful login.
        chain.doFilter(request, response);
    }

    private ISysOrgPersonService sysOrgPersonService;

    /**
     * Looked up from the Spring context on first use and then cached in the field.
     */
    public ISysOrgPersonService getSysOrgPersonService() {
        if (sysOrgPersonService == null) {
            sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
                    .getBean("sysOrgPersonService");
        }
        return sysOrgPersonService;
    }

    /**
     * Returns the submitted username when the password check passes, or null otherwise; the
     * optional double-authentication step never changes that result.
     */
    protected String validateRequest(HttpServletRequest request) {
        String username = request.getParameter("j_username");
        String password = request.getParameter("j_password");

        if (validatePassword(request, username, password)) {
            try {
                // With double authentication enabled, the available person with this login name is
                // fetched, and if the second check applies, the redirect target is kept in
                // j_redirectto.
                if ("true".equalsIgnoreCase(PasswordSecurityConfig
                        .newInstance().getDoubleAuthEnable())) {
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setWhereBlock("fdLoginName = :fdLoginName"
                            + " and fdIsAvailable = :fdIsAvailable");
                    hqlInfo.setParameter("fdIsAvailable", true);
                    hqlInfo.setParameter("fdLoginName", username);
                    SysOrgPerson obj = (SysOrgPerson) getSysOrgPersonService()
                            .findFirstOne(hqlInfo);
                    if (obj != null
                            && getSysOrgPersonService().doubleValidation(
                                    request, obj.getFdId())) {
                        request.getSession().setAttribute(
                                "j_redirectto",
                                RequestUtils.getRedirectTo(request));
                    }
                }
            } catch (Exception e) {
                // A failure in the double-authentication step is only logged; the username is
                // still returned, so login proceeds.
                logger.error(e.toString());
            }
            return username;
        } else {
            return null;
        }
    }

    /**
     * Hook for subclasses that need the request; by default it ignores the request and delegates
     * to the two-argument check.
     */
    protected boolean validatePassword(HttpServletRequest request,
            String username, String password) {
        return validatePassword(username, password);
    }

    /**
     * Subclasses decide whether the credentials are valid; EKPValidateService also calls this
     * directly, outside any request.
     */
    protected abstract boolean validatePassword(String username,
            String password);

    protected boolean requiresAuthentication(HttpServletRequest request,
            HttpServletResponse response) {
        String uri = request.getRequestURI();

        // Path parameters after ';' are dropped first, e.g.
        // "/ctx/j_acegi_security_check;jsessionid=AB" becomes "/ctx/j_acegi_security_check".
        int pathParamIndex = uri.indexOf(';');

        if (pathParamIndex > 0) {
            uri = uri.substring(0, pathParamIndex);
        }

        // With context path "/ctx" the URI must end in "/ctx/j_acegi_security_check".
        return uri
                .endsWith(new StringBuilder(request.getContextPath()).append(
                        "/j_acegi_security_check")
                        .toString());

    }

    /**
     * Runs after login: applies the user's language, checks password rules, picks a redirect
     * target, applies the session strategy, and redirects unless the response is committed.
     */
    protected void successfulAuthentication(HttpServletRequest request,
            HttpServletResponse response) throws IOException {

        try {
            LoginConfig loginconfig = new LoginConfig();

            String hidelang = loginconfig.getHiddenLang();

            KMSSUser user = UserUtil.getKMSSUser(request);
            // The locale is switched to the person's default language only when hidden-language is
            // unset or exactly "false"; any other value keeps the current locale.
            if (hidelang == null|| "false".equals(hidelang)) {
                Locale userLang = ResourceUtil.getLocale(user.getPerson()
                        .getFdDefaultLang());
                user.setLocale(userLang);
                request.getSession().setAttribute(
                        "com.selnotix.kmss.web.action.LOCALE", userLang);
            }

            boolean isRedTo = false;

            // A user type of "0" flags the session with isNewUser.
            if ("0".equals(user.getPerson()
                            .getFdUserType())) {
                logger.debug(new StringBuilder( "新用户，")
                        .append(user.getPerson()
                                .getFdLoginName()).append(",").append(
                                user.getPerson()
                                        .getFdName()).toString());
                request.getSession().setAttribute("isNewUser", true);
            }

            // The master password-policy switch; it gates the length, strength and expiry rules
            // but not the tripartite administrator rules.
            boolean pwdchange = "true".equalsIgnoreCase(PasswordSecurityConfig
                    .newInstance().getKmssOrgPasswordchange());
            String username = request.getParameter("j_username");
            String pwd = request.getParameter("j_password");
            // 密码安全级别
            int pwdth = PasswordUtil.pwdStrength(pwd);
            // The password checks and target setting run only for client type -1; other client
            // types skip this whole block.
            if (-1 == MobileUtil.getClientType(request)) {
                // The "admin" login name is exempt from the general length and strength rules.
                if (pwdchange && !"admin".equals(username)) {
                    String kmssOrgPasswordlength = PasswordSecurityConfig
                            .newInstance().getKmssOrgPasswordlength();
                    // 密码长度
                    int pwdlength = StringUtil.isNull(kmssOrgPasswordlength) ? 1
                            : Integer.parseInt(kmssOrgPasswordlength);

                    // 检查密码长度
                    if ((pwd == null) || (pwd.length() < pwdlength)) {

                        // With no configured length, the minimum is 1, so only a missing or empty
                        // password reaches here.
                        if (pwd == null) {
                            logger.debug("取不到密码");
                        } else {
                            logger
                                    .debug(new StringBuilder( "密码长度不够，设置的长度：")
                                            .append(pwdlength).toString());
                        }
                        isRedTo = true;
                    }

                    // 检查密码强度
                    String kmssOrgPasswordstrength = PasswordSecurityConfig
                            .newInstance().getKmssOrgPasswordstrength();
                    // 密码强度
                    int pwdstreng = StringUtil
                            .isNull(kmssOrgPasswordstrength) ? 0 : Integer
                            .parseInt(kmssOrgPasswordstrength);

                    // A strength of 0, which is also the default when unset, disables this rule;
                    // e.g. configured 3 with a computed strength of 2 forces a change.
                    if ((pwdstreng > 0) && (pwdth < pwdstreng)) {
                        logger
                                .debug(new StringBuilder( "密码安全级别不满足，设置的强度：")
                                        .append(pwdstreng)
                                        .toString());
                        isRedTo = true;
                    }
                }

                // 如果开启三员管理，对三员管理员密码进行强度检查
                // 密码长度不低于8位且强度（英数字混合）不小于3
                if (TripartiteAdminUtil.IS_ENABLED_TRIPARTITE_ADMIN
                        && !TripartiteAdminUtil.isGeneralUser(username)) {

                    // 检查长度
                    if ((pwd == null) || (pwd.length() < 8)) {
                        // With tripartite administration on, every account other than a general
                        // user needs at least 8 characters and strength 3, whatever the policy
                        // switch says.
                        logger.debug("三员管理员密码长度不满足要求");
                        isRedTo = true;
                    }

                    // 检查强度
                    if (pwdth < 3) {
                        logger.debug("三员管理员密码强度不满足要求");
                        isRedTo = true;
                    }
                }

                // 检查密码有效期------------------------start--------------
                String changeDay = PasswordSecurityConfig.newInstance()
                        .getKmssOrgPasswordchangeday();
                // 设置的密码有效期天数
                logger.debug(new StringBuilder( "changeDay:").append(changeDay).toString());
                // Expiry applies only when the policy switch is on and the day count is digits
                // only; values such as "90d" or "-5" are ignored.
                if (pwdchange && StringUtil.isNotNull(changeDay)
                        && changeDay.matches("\\d+")) {
                    int day = Integer.valueOf(changeDay);
                    if (day > 0) {
                        // 上次修改密码时间
                        Date lastChangeDate = user.getLastChangePwd();

                        // With no recorded password change, the person's creation time is used,
                        // then the alteration time.
                        if (lastChangeDate == null) {
                            lastChangeDate = user.getPerson().getFdCreateTime();
                            if (lastChangeDate == null) {
                                lastChangeDate = user.getPerson().getFdAlterTime();
                            }
                        }
                        // 已经使用天数
                        int usedDags = daysBetween(lastChangeDate, new Date());
                        logger.debug(new StringBuilder( "usedDags:").append(usedDags)
                                .toString());
                        // With day=90, 100 used days forces a change, while 80 used days stores
                        // pwdExpireDays=10; exactly 90 is not expired and stores 0.
                        if (day < usedDags) {
                            logger.debug(new StringBuilder( "密码使用超期，已使用天数")
                                    .append(usedDags).append(",设置的天数：").append(day)
                                    .toString());
                            isRedTo = true;
                        } else {
                            request.getSession().setAttribute(
                                    "pwdExpireDays", day - usedDags);
                        }

                    }

                }
                // 检查密码有效期------------------------end--------------

                // 跳转到修改页面
                HttpSession session = request.getSession();
                // When any rule failed, the target URL and redirectTo both point at the
                // change-password page, and the forced-change flag is set.
                if (isRedTo) {
                    session.setAttribute(
                            "SPRING_SECURITY_TARGET_URL",
                            changePassordUrl(request));

                    session.setAttribute(
                            "compulsoryChangePassword",
                            true);
                    session
                            .setAttribute(
                                    "redirectTo",
                                    changePassordUrl(request));
                } else {
                    session.setAttribute(
                            "SPRING_SECURITY_TARGET_URL",
                            RequestUtils.getRedirectTo(request));
                }

            }
        } catch (Exception e1) {
            // Any failure in the policy block is only logged; login still completes with a
            // redirect.
            logger.warn( "验证成功后设置语言异常", e1);
        }

        // The target is resolved in order: the request's redirect value, then the saved request's
        // URL, then the context path plus defaultTargetUrl.
        String targetUrl = RequestUtils.getRedirectTo(request);

        if (StringUtil.isNull(targetUrl)) {
            try {
                DefaultSavedRequest defaultSavedRequest = (DefaultSavedRequest) request
                        .getSession().getAttribute(
                                "SPRING_SECURITY_SAVED_REQUEST");
                if (defaultSavedRequest != null)
                    targetUrl = defaultSavedRequest.getRedirectUrl();
                else if(logger.isDebugEnabled())
                	logger.debug("无法从SPRING_SECURITY_SAVED_REQUEST获取到跳转链接");

            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        // The default is applied only when targetUrl is still null after both lookups.
        if (targetUrl == null) {
            targetUrl = new StringBuilder(request.getContextPath()).append(
                    defaultTargetUrl).toString();
        }

        try {

            // The composite session strategy bean, if present, is applied to the current
            // Authentication; an AuthenticationException it throws is stored rather than
            // propagated.
            SessionAuthenticationStrategy strategy = (SessionAuthenticationStrategy) SpringBeanUtil
                    .getBean("kmssCompositeSessionAuthenticationStrategy");
            if (strategy != null) {
                Authentication authentication = SecurityContextHolder
                        .getContext().getAuthentication();
                strategy.onAuthentication(authentication, request, response);
            }
        } catch (AuthenticationException ae) {

            request.getSession().setAttribute(
                    "SPRING_SECURITY_LAST_EXCEPTION", ae);
        }

        // Cleared before redirecting, so the value set in the policy block does not stay in the
        // session.
        request.getSession().removeAttribute(
                "SPRING_SECURITY_TARGET_URL");

        Exception e = (Exception) request
                .getSession()
                .getAttribute(
                        "SPRING_SECURITY_LAST_EXCEPTION");
        // Because login succeeded, any stored authentication failure, whether from an earlier
        // attempt or from the strategy above, is removed and only logged.
        if (e != null && (e instanceof AuthenticationException)) {

            request.getSession().removeAttribute(
                    "SPRING_SECURITY_LAST_EXCEPTION");
            if (logger.isWarnEnabled()) {
                logger.warn(new StringBuilder( "Ignore exception after successful authentication:")
                        .append(e.getMessage()).toString(), e);
            }
        }

        // Once the response is committed, a redirect is impossible, so only a warning is logged.
        if (response.isCommitted()) {
            if (logger.isWarnEnabled()) {
                logger
                        .warn(new StringBuilder( "Response is commited, cannot redirect to ")
                                .append(targetUrl).toString());
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuilder( "Redirect to").append(targetUrl)
                        .toString());
            }

            // encodeRedirectURL lets the container add the session id when cookies are not used.
            response.sendRedirect(response.encodeRedirectURL(targetUrl));
        }

    }

    @Override
    public void destroy() {
        // do nothing
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        // do nothing
    }

    private static int daysBetween(Date sdate, Date edate) {
        // Integer division truncates, e.g. 36 hours counts as 1 day; a start date after the end
        // date gives a negative count.
        return (int) ((edate.getTime() - sdate.getTime()) / (1000 * 60 * 60 * 24));

    }

    private String changePassordUrl(HttpServletRequest request)
            throws UnsupportedEncodingException {
        // With no redirect value, "/index.jsp" is used, giving
        // "/ctx/sys/person/setting.do?setting=sys_organization_chg_my_pwd&login=yes&redto=%2Findex.jsp"
        // for context "/ctx".
        String redto = RequestUtils.getRedirectTo(request);
        if (StringUtil.isNull(redto)) {
            redto = "/index.jsp";
        }
        return new StringBuilder(request.getContextPath()).append(
                "/sys/person/setting.do?setting="
                        + "sys_organization_chg_my_pwd&login=yes&redto=")
                .append(URLEncoder.encode(redto, "UTF-8")).toString();
    }
}
