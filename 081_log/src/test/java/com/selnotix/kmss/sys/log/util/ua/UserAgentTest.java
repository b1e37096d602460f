/*
 * Parses several user agent strings and a null string, and checks the browser name, version,
 * operating system and device type found for each. It also checks that browsers registered through
 * Browser.resetTopLevelBrowsers are matched before the built-in ones. That registration is static
 * state, so it is cleared after every test.
 */
package com.selnotix.kmss.sys.log.util.ua;

import static org.junit.Assert.assertEquals;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;

public class UserAgentTest {

	private static final String IE11 = "Mozilla/5.0 (Windows NT 6.1; Trident/7.0; rv:11.0) like Gecko";

	private static final String EDGE = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
			+ "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36 Edg/120.0.2210.91";

	private static final String QQ_ANDROID = "Mozilla/5.0 (Linux; Android 12; V2049A) AppleWebKit/537.36 "
			+ "(KHTML, like Gecko) Chrome/89.0 Mobile Safari/537.36 QQBrowser/13.1.5.5016";

	@After
	public void clearCustomBrowsers() {
		// Passing null removes the custom browsers, so a registration made in one test cannot
		// change what another test parses.
		Browser.resetTopLevelBrowsers(null);
	}

	@Test
	public void browserVersionAndSystemOfCommonAgents() {
		UserAgent ie = new UserAgent(IE11);
		assertEquals("Internet Explorer", ie.getBrowser().getName());
		// the compatibility check reads this as a number
		assertEquals(11.0, Double.valueOf(ie.getBrowserVersion().getVersion()), 0);
		assertEquals("Windows 7", ie.getOperatingSystem().getName());
		assertEquals("Computer", ie.getOperatingSystem().getDeviceType().getName());

		UserAgent edge = UserAgent.parseUserAgentString(EDGE);
		assertEquals("Microsoft Edge", edge.getBrowser().getName());
		assertEquals("120.0.2210.91", edge.getBrowserVersion().getVersion());

		// A null agent string gives "Unknown" for both browser and device type instead of
		// throwing.
		UserAgent unknown = new UserAgent(null);
		assertEquals("Unknown", unknown.getBrowser().getName());
		assertEquals("Unknown", unknown.getOperatingSystem().getDeviceType().getName());
	}

	@Test
	public void customBrowsersComeFirst() throws Exception {
		// Before any registration, this QQ browser string is reported as Chrome.
		assertEquals("Chrome", new UserAgent(QQ_ANDROID).getBrowser().getName());
		// The argument is a ';'-separated list of URL-encoded JSON entries. The test expects the
		// entry that is not JSON to be skipped without stopping the valid one from registering.
		Browser.resetTopLevelBrowsers(URLEncoder.encode("{\"name\":\"QQBrowser\"}", "UTF-8")
				+ ";not json");
		UserAgent qq = new UserAgent(QQ_ANDROID);
		assertEquals("QQBrowser", qq.getBrowser().getName());
		// The version comes from the QQBrowser token, not from the Chrome token earlier in the
		// string.
		assertEquals("13.1.5.5016", qq.getBrowserVersion().getVersion());
		assertEquals("Android", qq.getOperatingSystem().getName());
		assertEquals("Mobile", qq.getOperatingSystem().getDeviceType().getName());
	}
}
