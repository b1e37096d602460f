package com.selnotix.kmss.third.mk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;

import org.junit.Test;

/**
 * The discovery test through the REST path. The program runs without a discovery center (ekp.cloud.accessable is
 * not set), so the cloud client is the one that refuses every call and the lookup answers its exception.
 */
public class EurekaControllerTest {

	@Test
	public void answersWithoutADiscoveryCenter() throws Exception {
		KmssServer.Response r = KmssServer.pageGet("admin", "/eureka/test", "discovery-center", "dc");
		assertEquals(r.body, 200, r.status);
		assertTrue(r.body, r.body.contains("云端服务客户端异常"));
	}
}
