/*
 * Tracks how many wrong passwords a login account has entered and works out which person a login
 * request refers to. The count is kept in Redis under a key made of the prefix plus the login
 * name. Once the count reaches the configured lock threshold, it is re-read from the login log
 * service instead. Service beans are fetched lazily from the Spring context and then kept in
 * static fields. getLoginPerson supplies the person for the request-based count lookup, and
 * clearLoginErrorTimes deletes the same Redis entry.
 */
package com.selnotix.kmss.sys.authentication.util;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.LoginConfig;
import com.selnotix.kmss.sys.log.service.ISysLogLoginService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.redis.RedisTemplateUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 账号相关安全策略
 */
public class AccountStrategyUtil {

    /**
     * The full Redis key is this prefix followed by the login name; reading and clearing must
     * build it the same way or they touch different entries.
     */
    public static final String LOGIN_ERRORTIMES_PREFIX = "SYSAUTH_LOGIN_ERRORTIMES_";

    private static ISysLogLoginService sysLogLoginService = null;
    private static ISysOrgCoreService sysOrgCoreService = null;

    /**
     * The first call resolves the bean named "sysLogLoginService"; later calls return the cached
     * reference without another context lookup.
     */
    public static ISysLogLoginService getSysLogLoginService() {
        if (sysLogLoginService == null) {
            sysLogLoginService = (ISysLogLoginService) SpringBeanUtil.getBean("sysLogLoginService");
        }
        return sysLogLoginService;
    }

    public static ISysOrgCoreService getSysOrgCoreService() {
        if (sysOrgCoreService == null) {
            sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }

    /**
     * 获取当前登录用户输错误密码次数
     *
     * @param request
     * @return
     */
    public static int getLoginErrorTimes(HttpServletRequest request, String usernameParameterName) {
        SysOrgPerson person = getLoginPerson(request, usernameParameterName);
        return getLoginErrorTimes(person);
    }

    public static int getLoginErrorTimes(SysOrgPerson person) {
        //如果当前登录用户为空，默认输错0次
        if(person == null) {
            return 0;
        }
        //先从缓存获取一次
        String redisKey = LOGIN_ERRORTIMES_PREFIX + person.getFdLoginName();
        Integer errorTimes = RedisTemplateUtil.getInstance().getInteger(redisKey);
        if(errorTimes == null) {
            errorTimes = 0;
        }
        //缓存中的次数大于等于输错锁定的次数时，从数据库加载一次
        if(errorTimes >= LoginConfig.getLOCK_TIMES()) {
            try {
                errorTimes = getSysLogLoginService().loadLoginErrorTimes(person.getFdId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return errorTimes;
    }

    public static void clearLoginErrorTimes(String username) {
        // The argument must be the login name, matching getFdLoginName used when the count was
        // read, for the delete to hit the stored entry.
        String redisKey = LOGIN_ERRORTIMES_PREFIX + username;
        RedisTemplateUtil.getInstance().delete(redisKey);
    }

    /***
     * 获取登录用户信息
     *
     * @param request
     * @return
     */

    public static SysOrgPerson getLoginPerson(HttpServletRequest request, String usernameParameterName) {
        SysOrgPerson person = null;
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // An authenticated session takes priority, so its person is used even when the request
        // carries a different login name.
        if (auth instanceof KMSSUser) {
            person = ((KMSSUser) auth).getPerson();
        }
        String userName = request.getParameter(usernameParameterName);
        //未登录时按请求中的登录名查找用户
        if (userName != null && person == null) {
            try {
                // A lookup failure is printed and leaves person null, which makes
                // getLoginErrorTimes report zero errors.
                person = getSysOrgCoreService().findByLoginName(userName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return person;
    }
}
