package com.selnotix.kmss.sys.webservice2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The caller checks of published web services: which service a request names, and which client
 * addresses an account admits.
 */
public class SysWsUtilTest {

	@Test
	public void serviceBeanIsTheLastPathSegment() {
		assertEquals("sysNotifyTodoWebService",
				SysWsUtil.getServiceBeanFromUrl("/kmss/sys/webservice/sysNotifyTodoWebService/?wsdl"));
	}

	@Test
	public void accessIpsAdmitOnlyListedAddresses() {
		assertTrue(SysWsUtil.isExistedIp("10.1.2.3", ""));
		assertTrue(SysWsUtil.isExistedIp("10.1.2.3", "192.168.0.1;10.1.2.*"));
		assertFalse(SysWsUtil.isExistedIp("10.1.20.3", "10.1.2.*"));
		assertFalse(SysWsUtil.isExistedIp("10.1.2.3", "10.1.2.30"));
		assertFalse(SysWsUtil.isExistedIp(null, "10.1.2.3"));
	}
}
