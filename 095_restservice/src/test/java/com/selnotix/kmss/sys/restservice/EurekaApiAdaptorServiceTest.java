package com.selnotix.kmss.sys.restservice;

import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer.Response;

import org.junit.Test;

/**
 * This server's status in the cloud's discovery center, through the REST path. The program runs
 * without a discovery center (ekp.cloud.accessable is not set): the status is empty.
 */
public class EurekaApiAdaptorServiceTest {

	static final String API = "/api/sys-restservice/eurekacloud/";

	@Test
	public void statusAndHealthCheck() throws Exception {
		for (String path : new String[] { "status", "healthCheck" }) {
			Response r = pageGet("admin", API + path);
			assertEquals(r.body, 200, r.status);
			assertEquals("{}", r.body.trim());
		}
		Response unknown = pageGet("admin", API + "nothing");
		assertTrue(unknown.body, !"{}".equals(unknown.body.trim()));
	}
}
