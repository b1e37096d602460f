/*
 * Serves two login-related endpoints that write a JSON body straight to the response and return
 * null, so no forward follows. validate reads j_username and j_password, optionally decrypts the
 * password with a timestamp, and asks the validation service whether the pair is correct.
 * pwdValidate looks up an available person by login name and uses password-security settings to
 * decide whether that user must be sent to the change-password page. Both services are fetched
 * from Spring by bean name on first use, unless one was already set.
 */
package com.selnotix.kmss.sys.authentication.validate;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.authentication.interfaces.EKPValidateService;
import com.selnotix.kmss.sys.authentication.util.KKValidateUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.organization.util.PasswordUtil;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.HtmlUtils;

/**
 * EKP用户名、密码校验
 *
 */
public class EKPValidateAction extends BaseAction {

    /**
     * Filled by setSysOrgPersonService, or resolved lazily by getSysOrgPersonService on first use.
     */
    private ISysOrgPersonService sysOrgPersonService;

	/**
	 * Resolved lazily in getEkpValidateService from the bean named "ekpValidateService".
	 */
	private EKPValidateService ekpValidateService;

    private static final Logger logger = LoggerFactory
			.getLogger(EKPValidateAction.class);

	/**
	 * Writes the whole body as a two-field JSON object, for example
	 * {"result":false,"message":"..."}, with no-cache set. Callers return right after this call
	 * and write nothing more.
	 */
	private void response(boolean result, String message,
			HttpServletResponse response) throws IOException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.accumulate("result", result);
		jsonObject.accumulate("message", message);
		response.setContentType("text/html;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		response.getWriter().write(jsonObject.toString());
    }

	/**
	 * 用户名，密码校验
	 * 
	 * @throws IOException 
	 */
    public ActionForward validate(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
		// 用户名
		String username = request.getParameter("j_username");
		// 密码
		String password = request.getParameter("j_password");
		// KK加密时使用的时间戳
		String timestamp = request.getParameter("timestamp");
		// Every early return below sends false; only the service call can turn this to true.
		boolean result = false;
		String message = "";

		if (StringUtil.isNull(username)) {
			message = "登录名不能为空";
			response(result, message, response);
			return null;
		}

		if (StringUtil.isNull(password)) {
			message = "密码不能为空";
			response(result, message, response);
			return null;
		}
		// With a timestamp, the password is decrypted using the username and timestamp before it
		// is checked. Without one, the value is passed on unchanged.
		if (StringUtil.isNotNull(timestamp)) {
			password = KKValidateUtil.decryptForKK(password, username,
					timestamp);
		}

		// A service exception is logged and its message is sent with result false, so the client
		// still receives a JSON answer.
		try {
			result = getEkpValidateService().validate(username, password);
			if (!result) {
				message = "用户名密码错误";
			}
			response(result, message, response);

		} catch (Exception e) {
			logger.error("用户名密码校验出错", e);
			result = false;
			message = e.getMessage();
			response(result, message, response);
		}

		return null;
    }

	/**
	 * @return the ekpValidateService
	 */
	public EKPValidateService getEkpValidateService()
	{
		// Looked up from the Spring context on the first call, then cached in the field.
		if (ekpValidateService == null)
		{
			ekpValidateService = (EKPValidateService) SpringBeanUtil
					.getBean("ekpValidateService");
		}
		return ekpValidateService;
	}

    /**
     * Never compares the password with a stored one; it only judges whether a change is required.
     * When a person is found, the JSON result is always true, and isRedTo carries the decision.
     */
    public ActionForward pwdValidate(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {

		String username = request.getParameter("username");
		String pwd = request.getParameter("password");
		boolean result = false;
		// Both values are required; a missing one answers false before any lookup.
		if (StringUtil.isNull(username) || StringUtil.isNull(pwd)) {
			response(result, "用户名和密码不能为空", response);
			return null;
		}

        HQLInfo info = new HQLInfo();
        // Only persons with fdIsAvailable = 1 match. The login name is bound as a named parameter,
        // not concatenated into the query.
        info.setWhereBlock("sysOrgPerson.fdIsAvailable = 1 and sysOrgPerson.fdLoginName = :loginname");
        info.setParameter("loginname", username);
        Object obj;
        try {
            obj = this.getSysOrgPersonService().findFirstOne(info);
        } catch (Exception e) {
            e.printStackTrace();
            response(result, "查找用户信息出错："+e.getMessage(), response);

            return null;
        }
        // The username is HTML-escaped before it is echoed back in the message.
        if (obj == null) {
            response(result, "找不到账号" + HtmlUtils.htmlEscape(username), response);

            return null;
        }

        SysOrgPerson person = (SysOrgPerson) obj;
        // The length and strength rules apply only when this setting equals "true", ignoring case.
        boolean pwdchange = "true".equalsIgnoreCase(PasswordSecurityConfig
                .newInstance()
                .getKmssOrgPasswordchange());
        boolean isRedTo = false;
        int pwdth = PasswordUtil.pwdStrength(pwd);
        JSONObject sessionObject=new JSONObject();
        if (pwdchange) {
        	String kmssOrgPasswordlength = PasswordSecurityConfig.newInstance().getKmssOrgPasswordlength();
			// An empty setting means a minimum of 1. For example, a setting of "8" with a
			// 6-character password sets isRedTo.
			int pwdlength = StringUtil.isNull(kmssOrgPasswordlength)?1:Integer.parseInt(kmssOrgPasswordlength);

            if (pwd == null || pwd.length() < pwdlength) {
                isRedTo = true;
            }
            
        	String kmssOrgPasswordstrength = PasswordSecurityConfig.newInstance().getKmssOrgPasswordstrength();
			// A strength of 0 or an empty setting turns the check off. With a required strength of
			// 3 and pwdStrength returning 2, the user is forced to change.
			int pwdstreng = StringUtil.isNull(kmssOrgPasswordstrength)?0:Integer.parseInt(kmssOrgPasswordstrength);
            if (pwdstreng > 0 && pwdth < pwdstreng) {
                isRedTo = true;
            }
        }

        String changeDay = PasswordSecurityConfig
                .newInstance().getKmssOrgPasswordchangeday();
        // Only an all-digit value counts, and 0 turns expiry off.
        if (StringUtil.isNotNull(changeDay) && changeDay.matches("\\d+")) {
            int day = Integer.valueOf(changeDay);
            if (day > 0) {
                // 获取上一次修改密码时间
                Date lastChangeDate = person.getFdLastChangePwd();
                // Falls back to the creation time, then to the last alteration time, when no
                // change date was recorded.
                if(lastChangeDate == null){
                    // 为空，则去取创建时间
                    lastChangeDate = person.getFdCreateTime();
                    if(lastChangeDate == null){
                        // 为空，则取更改时间
                        lastChangeDate = person.getFdAlterTime();
                    }
                }
                // 计算距离上次修改密码的天数
                int usedDags = daysBetween(lastChangeDate, new Date());
                // The limit must be strictly exceeded. With a limit of 90 days and a last change
                // 100 days ago, usedDags is 100, so isRedTo is set and pwdExpireDays is -10. At
                // exactly 90 days nothing happens.
                if (day < usedDags) {
                    isRedTo = true;
                    sessionObject.accumulate("pwdExpireDays", day-usedDags);
                }
            }
        }

        // 新用户判断
        if("0".equals(person.getFdUserType())){
        	// User type "0" always adds the isNewUser flag. A forced change also needs the setting
        	// to equal exactly "true", which is case-sensitive, unlike the check above.
        	sessionObject.accumulate("isNewUser", true);
            if("true".equals(PasswordSecurityConfig.newInstance().getNewUserForceChangePwdEnabled())){
                isRedTo = true;
            }
        }
        
        if (isRedTo) {
        	// The same change-password URL is stored under two keys, together with a flag, for the
        	// client to read.
        	sessionObject.accumulate("SPRING_SECURITY_TARGET_URL", changePassordUrl(request));
        	sessionObject.accumulate("compulsoryChangePassword",true);
        	sessionObject.accumulate("redirectTo", changePassordUrl(request));
        }

		JSONObject jsonObject = new JSONObject();
		jsonObject.accumulate("result", true);
		jsonObject.accumulate("isRedTo", isRedTo);
		jsonObject.accumulate("session", sessionObject);
		response.setContentType("text/html;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		response.getWriter().write(jsonObject.toString());

		return null;
    }

    /**
     * A service set through the setter takes precedence; otherwise the bean is fetched once and
     * cached.
     */
    public ISysOrgPersonService getSysOrgPersonService() {
        if (sysOrgPersonService == null) {
            sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
        }
        return sysOrgPersonService;
    }

    public void setSysOrgPersonService(
            ISysOrgPersonService sysOrgPersonService) {
        this.sysOrgPersonService = sysOrgPersonService;
    }
    
    /**
     * Counts whole days of 86,400,000 ms and drops any part day, so 36 hours gives 1.
     */
    private static int daysBetween(Date sdate, Date edate) {
        return (int) ((edate.getTime() - sdate.getTime()) / (24 * 60 * 60 * 1000));
    }
    
    /**
     * Builds the change-password URL under the context path and carries the request's redirect
     * target, or /index.jsp when there is none, URL-encoded as redto. With context /ekp and no
     * target, the result ends in redto=%2Findex.jsp.
     */
    private String changePassordUrl(HttpServletRequest request) throws UnsupportedEncodingException {
        String redto = RequestUtils.getRedirectTo(request);
        if (StringUtil.isNull(redto)) {
            redto = "/index.jsp";
        }
        return request.getContextPath()+"/sys/person/setting.do?setting=sys_organization_chg_my_pwd&login=yes&redto=" + URLEncoder.encode(redto, "UTF-8");
    }
}
