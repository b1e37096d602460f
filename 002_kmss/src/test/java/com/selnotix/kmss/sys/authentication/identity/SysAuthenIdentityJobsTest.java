/*
 * Runs the identity pages end to end in the started server as a freshly added person, in an order
 * where each step needs the one before it. The second password is set and then changed, and a
 * mobile number is bound and then rebound. Codes are checked, a module's validation is configured
 * and tried, and its logs are listed, viewed and deleted. Mobile codes are written as send logs by
 * sent(), and image codes are read from the server-side session the cookies point to. The shared
 * password security settings change only under the login settings lock, and the finally block
 * restores them and deletes the person.
 */
package com.selnotix.kmss.sys.authentication.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenEntity;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenRpLog;
import com.selnotix.kmss.sys.authentication.identity.model.SysAuthenValidateLog;
import com.selnotix.kmss.sys.authentication.identity.service.ISysAuthenEntityService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.Date;
import java.util.List;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

/**
 * Identity validation as a new user: the second password and the bound mobile number are set and
 * changed (sysAuthenVerify.do), codes are checked (sysValidationCode.do), a module's validation
 * types are offered and checked (sysIdentityValidate.do) and the attempts listed
 * (sysAuthenValidateLog.do).
 */
public class SysAuthenIdentityJobsTest {

	static final String P = "/sys/authentication/identity/", V = P + "sys_authen_verify/sysAuthenVerify.do",
			C = P + "sys_validation_code/sysValidationCode.do", I = P + "sys_identity_validate/sysIdentityValidate.do",
			L = P + "sys_authen_validate_log/sysAuthenValidateLog.do", PERSON = SysOrgPerson.class.getName();

	/**
	 * Login of the person this run adds; go and entity act as this user, so it must be set before
	 * they are called.
	 */
	String login;

	@Test
	public void setsAndChecksTheUsersIdentity() throws Exception {
		KmssServer.start();
		IBaseService people = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		SysOrgPerson person = new SysOrgPerson();
		login = "id" + System.nanoTime();
		person.setFdName(login);
		person.setFdLoginName(login);
		people.add(person);
		// The mobile number is 139 followed by the last eight characters of the login, and other
		// swaps the prefix for 137, so the two numbers differ and each run gets its own.
		String mobile = "139" + login.substring(login.length() - 8), other = "137" + mobile.substring(3);
		// session() reads the JSESSIONID from this store, so it is installed as the default cookie
		// handler until the finally block.
		CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		// the identity settings are the password security settings, which no other test JVM changes meanwhile
		java.sql.Connection lock = KmssServer.loginSettingsLock();
		PasswordSecurityConfig config = new PasswordSecurityConfig();
		// Kept so the finally block can put it back.
		String types = config.getDataMap().get("Identity.verifi.type");
		CookieHandler.setDefault(cookies);
		try {
			// the second password, with the code of the image
			assertTrue(go(V, "method", "add").contains("name=\"fdVerifyPwd\""));
			assertTrue(go(V, "method", "save", "fdVerifyPwd", "p1", "fdVerifyQpwd", "p1", "fdVerifyNumber", "")
					.contains("验证码不能为空"));
			// Drawing the image puts its code in the session; reading it there lets the test type
			// it in, and the same code still passes the later updates.
			KmssServer.pageGet(login, P + "sys_authen_verify/vcode.jsp");
			String code = (String) session(cookies).getAttribute("SYS_Verify_VALIDATION_CODE");
			assertTrue(go(V, "method", "save", "fdVerifyPwd", "p1", "fdVerifyQpwd", "p1", "fdVerifyNumber", code)
					.contains("\"status\":\"200\""));
			assertTrue(go(V, "method", "add").contains("name=\"fdVerifyOldPwd\""));
			assertTrue(go(V, "method", "update", "fdVerifyOldPwd", "x", "fdVerifyPwd", "p2", "fdVerifyQpwd", "p2",
					"fdVerifyNumber", code).contains("原二次密码不正确"));
			assertTrue(go(V, "method", "update", "fdVerifyOldPwd", "p1", "fdVerifyPwd", "p2", "fdVerifyQpwd", "p2",
					"fdVerifyNumber", code).contains("修改二次密码成功"));

			// the mobile number, with the codes sent to it
			assertTrue(go(C, "method", "sendMobileValidationCode").contains("\"result\":false"));
			assertTrue(go(V, "method", "sendMobileValidationCode", "mobile", "").contains("手机号码不能为空"));
			// no design.xml declares the module /sys/authentication/ whose name the message carries: the send fails, and says so
			assertTrue(go(V, "method", "sendMobileValidationCode", "mobile", mobile).contains("\"result\":false"));
			assertTrue(go(V, "method", "addPhone").contains("value=\"savePhone\""));
			// A code with no send log is refused; sent() writes a log first, so its return value
			// binds the number.
			assertTrue(go(V, "method", "savePhone", "fdPhone", mobile, "vcode", "000000").contains("验证码不正确"));
			assertTrue(go(V, "method", "savePhone", "fdPhone", mobile, "vcode", sent(mobile, "111111"))
					.contains("绑定手机号码成功"));
			assertTrue(go(V, "method", "addPhone").contains("value=\"updatePhone\""));
			assertTrue(go(V, "method", "updatePhone", "fdPhone", other, "vcode", sent(other, "222222"))
					.contains("重新绑定手机号码成功"));
			assertEquals(other, entity().getFdMobileNo());
			// Type 1 matches the type that sent() gives its logs; a second check of the same code
			// fails.
			assertTrue(go(C, "method", "validateMobileCode", "type", "1", "vcode", sent(other, "333333"))
					.contains("校验成功"));
			assertTrue(go(C, "method", "validateMobileCode", "type", "1", "vcode", "333333").contains("校验失败"));

			// a module asks for the password or a code
			String path = "/km/" + login + "/", data = "{\"config\":{\"modelPath\":\"" + path
					+ "\",\"modelId\":\"d1\"},\"validateTypes\":[{\"key\":\"pwdAuthenVerify\"},{\"key\":\"phoneAuthenVerify\"}],"
					+ "\"submitData\":{\"password\":\"%s\"}}";
			config.getDataMap().put("Identity.verifi.type", "pwdAuthenVerify;phoneAuthenVerify");
			config.save();
			String offered = go(I, "method", "config", "modelPath", path, "validateType", "default");
			assertTrue(offered.contains("\"key\":\"pwdAuthenVerify\"") && offered.contains("\"key\":\"phoneAuthenVerify\""));
			// The path in data holds the login, so only this run's attempts are logged under it,
			// and %s takes the password. The changed second password passes, the first one fails,
			// and an unknown validation type is an error.
			assertTrue(go(I, "method", "validate", "validateType", "pwdAuthenVerify", "data", String.format(data, "p2"))
					.contains("\"validate_result\":true"));
			assertTrue(go(I, "method", "validate", "validateType", "pwdAuthenVerify", "data", String.format(data, "p1"))
					.contains("\"errMsg\":\"校验失败\""));
			assertTrue(go(I, "method", "validate", "validateType", "faceVerify", "data", String.format(data, "p2"))
					.contains("校验方式异常"));

			String list = go(L, "method", "list", "q.fdModelPath", path);
			List<?> logs = logs(path);
			// Two of the three validate calls leave a log under the path, and the list page links
			// each of them by its fdId.
			assertEquals(2, logs.size());
			for (Object log : logs) {
				assertTrue(list.contains("fdId=" + ((SysAuthenValidateLog) log).getFdId()));
			}
			assertTrue(go(L, "method", "view", "fdId", ((SysAuthenValidateLog) logs.get(0)).getFdId())
					.contains("<span id=\"fdValidateType\">pwdAuthenVerify</span>"));
			assertTrue(go(L, "method", "view", "fdId", "none").contains("记录不存在或已被删除"));
			assertTrue(go(L, "method", "add").contains("name=\"fdValidateType\""));
			// Deletion goes through pageGet and leaves one log.
			assertTrue(KmssServer.pageGet(login, L, "method", "delete", "fdId",
					((SysAuthenValidateLog) logs.get(1)).getFdId()).body.contains("操作成功"));
			assertEquals(1, logs(path).size());
		} finally {
			CookieHandler.setDefault(null);
			// The settings are saved back before the lock closes, so no other test JVM sees them
			// changed.
			config.getDataMap().put("Identity.verifi.type", types);
			config.save();
			lock.close();
			people.delete(person.getFdId());
		}
	}

	/** The code an SMS carried to the number (as the sender logs it). */
	String sent(String mobile, String code) throws Exception {
		// Writes a send log for the current user's entity with the given number and code, type 1
		// and status 0, then returns the code so a call can pass it inline.
		SysAuthenRpLog log = new SysAuthenRpLog();
		log.setFdCode(code);
		log.setFdCreateTime(new Date());
		log.setFdLastUseTime(new Date());
		log.setFdMobile(mobile);
		log.setFdType("1");
		log.setFdStatus("0");
		log.setSysAuthenEntity(entity());
		((IBaseService) SpringBeanUtil.getBean("sysAuthenRpLogService")).add(log);
		return code;
	}

	/**
	 * Finds the person by login and returns what saveAndGetEntity gives for that id and the person
	 * model name.
	 */
	SysAuthenEntity entity() throws Exception {
		IBaseService people = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysOrgPerson.fdLoginName=:login");
		hql.setParameter("login", login);
		String id = ((SysOrgPerson) people.findFirstOne(hql)).getFdId();
		return ((ISysAuthenEntityService) SpringBeanUtil.getBean("sysAuthenEntityService")).saveAndGetEntity(id,
				PERSON);
	}

	static List<?> logs(String path) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysAuthenValidateLog.fdModelPath=:path");
		hql.setParameter("path", path);
		return ((IBaseService) SpringBeanUtil.getBean("sysAuthenValidateLogService")).findList(hql);
	}

	String go(String path, String... nameValues) throws Exception {
		return KmssServer.page(login, path, nameValues).body;
	}

	/**
	 * The last JSESSIONID cookie in the store gives the id, and everything from its first dot on
	 * is cut, so abc.node0 asks the session handler for abc. A page must have been requested
	 * first, or there is no cookie to read.
	 */
	static javax.servlet.http.HttpSession session(CookieManager cookies) {
		String id = null;
		for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
			if ("JSESSIONID".equals(cookie.getName())) {
				id = cookie.getValue();
			}
		}
		ContextHandler.Context context = (ContextHandler.Context) ((WebApplicationContext) SpringBeanUtil
				.getApplicationContext()).getServletContext();
		return ((ServletContextHandler) context.getContextHandler()).getSessionHandler()
				.getSession(id.contains(".") ? id.substring(0, id.indexOf('.')) : id);
	}
}
