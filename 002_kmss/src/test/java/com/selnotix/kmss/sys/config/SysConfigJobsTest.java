/*
 * Calls the system settings action and /sysInfo as the administrator and checks the pages and JSON
 * they return. The first test runs init, reload, a logger level change and a dictionary export.
 * The second saves the login code settings, reads them back through /sysInfo, and writes the old
 * values back in a finally block.
 */
package com.selnotix.kmss.sys.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import java.sql.Connection;
import com.selnotix.kmss.test.KmssServer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/** The system settings screen as the administrator: system init, reload, log levels, dictionary export. */
public class SysConfigJobsTest {

	static final String A = "/sys/config/sys_config/sysConfig.do", OK = "操作成功";

	@Test
	public void initialisesReloadsAndExports() throws Exception {
		// The init page holds the list item checked here and a link to systemInit.
		String page = go("method", "systemInitPage");
		assertTrue(page.contains("<li>定时任务</li>") && page.contains("method=systemInit"));
		String init = go("method", "systemInit");
		assertTrue(init.contains(OK) && init.contains("定时任务初始化成功"));
		assertTrue(go("method", "resetConfig").contains(OK));

		// The name is new on each run, so the level read back can only come from this change.
		String name = "com.selnotix.test.level" + System.nanoTime();
		assertTrue(go("method", "chgLog", "class", name, "level", "debug").contains(OK));
		assertEquals(Level.DEBUG, ((Logger) LoggerFactory.getLogger(name)).getLevel());
		// An unknown level name is refused, and the logger keeps DEBUG.
		assertTrue(go("method", "chgLog", "class", name, "level", "loud").contains("未定义的错误级别"));
		assertEquals(Level.DEBUG, ((Logger) LoggerFactory.getLogger(name)).getLevel());

		// The key parameter repeats, and the key that matches no module adds nothing, so two
		// entries come back in the order of their keys.
		JSONArray modules = JSONArray.fromObject(KmssServer.page("admin", A, "method", "exportModuleDict", "key",
				".sys.quartz.", "key", ".dbcenter.behavior.", "key", ".no.module.").body);
		assertEquals(2, modules.size());
		assertEquals("定时任务", modules.getJSONObject(0).getString("moduleName"));
		assertEquals("/dbcenter/behavior/", modules.getJSONObject(1).getString("urlPrefix"));
	}

	/** /sysInfo: the notify channels and whether the login asks for a code at once (JSON). */
	@Test
	public void answersTheSettingsAClientReads() throws Exception {
		KmssServer.start();
		// Try-with-resources closes the connection only after the saved values are written back.
		try (Connection lock = KmssServer.loginSettingsLock()) {
			PasswordSecurityConfig config = new PasswordSecurityConfig();
			String enabled = config.getDataMap().get("kmssVerifycodeEnabled"), times = config.getDataMap().get("kmssVerifycodeTimes");
			try {
				JSONObject info = info("true", "0");
				assertTrue(info.getBoolean("success"));
				assertEquals("true", info.getJSONObject("data").getJSONObject("passwordSecurityConfig")
						.getString("kmssVerifycodeEnabled"));
				JSONArray types = info.getJSONObject("data").getJSONArray("allNotifyTypes");
				assertEquals("todo", types.getJSONObject(0).getString("key"));
				assertEquals("短信", types.getJSONObject(2).getString("name"));
				// Worked case: enabled true with times 0 comes back as true, while enabled true
				// with times 3 comes back as false.
				assertEquals("false", info("true", "3").getJSONObject("data").getJSONObject("passwordSecurityConfig")
						.getString("kmssVerifycodeEnabled"));
			} finally {
				config.getDataMap().put("kmssVerifycodeEnabled", enabled);
				config.getDataMap().put("kmssVerifycodeTimes", times);
				config.save();
			}
		}
	}

	/**
	 * Both values are saved before the request, so the JSON reflects them; the caller writes the
	 * old ones back.
	 */
	static JSONObject info(String enabled, String times) throws Exception {
		PasswordSecurityConfig config = new PasswordSecurityConfig();
		config.getDataMap().put("kmssVerifycodeEnabled", enabled);
		config.getDataMap().put("kmssVerifycodeTimes", times);
		config.save();
		return JSONObject.fromObject(KmssServer.pageGet("admin", "/sysInfo").body);
	}

	static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", A, nameValues).body;
	}
}
